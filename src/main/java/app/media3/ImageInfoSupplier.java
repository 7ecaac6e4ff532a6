/*
 * Computes one fact about a VaultMediaItem when invoked, chosen by kind. Kind 0 clears the
 * animated GIF, 1 gets the display name's extension and 2 checks for a gif extension, ignoring
 * case. Kind 3 checks for an image extension, 4 asks isMedia, and the default checks for a video
 * extension. Results come back boxed as Object.
 */
package app.media3;

import app.fileops.FileUtils;
import kotlin.jvm.functions.Function0;

public final class ImageInfoSupplier implements Function0 {
    public final int kind;
    public final VaultMediaItem source;

    public ImageInfoSupplier(VaultMediaItem vaultMediaItem, int i) {
        this.kind = i;
        this.source = vaultMediaItem;
    }

    @Override
    public final Object invoke() {
        VaultMediaItem vaultMediaItem = this.source;
        switch (kind) {
            case 0:
                return VaultMediaItem.clearAnimatedGif(vaultMediaItem);
            case 1:
                FileUtils fileUtils = FileUtils.INSTANCE;
                return FileUtils.getExtension(vaultMediaItem.getDisplayName());
            case 2:
                FileUtils fileUtils2 = FileUtils.INSTANCE;
                return Boolean.valueOf("gif".equalsIgnoreCase(vaultMediaItem.getExtension2()));
            case 3:
                FileUtils fileUtils3 = FileUtils.INSTANCE;
                return Boolean.valueOf(FileUtils.isImageExtension(vaultMediaItem.getExtension2()));
            case 4:
                return VaultMediaItem.isMedia(vaultMediaItem);
            // Every kind other than 0 to 4, negative ones included, takes the video check.
            default:
                FileUtils fileUtils4 = FileUtils.INSTANCE;
                return Boolean.valueOf(FileUtils.isVideoExtension(vaultMediaItem.getExtension2()));
        }
    }
}
