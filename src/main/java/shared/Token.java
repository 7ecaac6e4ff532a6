package shared;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * A creation extras key, compared by identity like every CreationExtras.Key.
 */
public final class Token implements CreationExtras.Key<Object> {
    public final int kind;
    public final boolean flag;

    public Token(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
