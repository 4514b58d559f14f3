package app.auth;

import util.ObjectHelper;

/**
 * Value type: equality and hash depend only on the token string.
 */
public class AuthToken {
    private String token;

    public AuthToken(String str) {
        this.token = str;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        return ObjectHelper.equal(this.token, ((AuthToken) obj).token);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hashCode(this.token);
    }

    @Override
    public String toString() {
        return ObjectHelper.toStringHelper(this)
                .add("token", this.token)
                .toString();
    }
}
