package com.brivinor.di.sync;

import q7.d_2;

/**
 * Failure listener that hands the exception to one of two handlers of DriveAccountManagerImpl, chosen by kind.
 */
public final class ExceptionCallback implements d_2 {
    public final int errorKind;
    public final DriveAccountManagerImpl driveAccountManager;

    public ExceptionCallback(DriveAccountManagerImpl driveAccountManagerImpl, int kind) {
        this.errorKind = kind;
        this.driveAccountManager = driveAccountManagerImpl;
    }

    @Override
    public final void A(Exception it) {
        // Kind 0 goes to handler a. Every other value, including negatives, goes to d.
        switch (this.errorKind) {
            case 0:
                DriveAccountManagerImpl.a(this.driveAccountManager, it);
                break;
            default:
                DriveAccountManagerImpl.d(this.driveAccountManager, it);
                break;
        }
    }
}
