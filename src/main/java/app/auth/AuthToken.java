/*
 * Wraps a token string as a value object. Equality and hash code follow the string, so two tokens
 * holding null are equal, and toString prints the token through Guava's helper.
 */
package app.auth;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class AuthToken {
    private String token;

    public AuthToken(String str) {
        this.token = str;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also admits subclasses, and it rejects null.
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        return Objects.equal(this.token, ((AuthToken) obj).token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", this.token)
                .toString();
    }
}
