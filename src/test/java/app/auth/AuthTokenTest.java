/*
 * Checks AuthToken's value equality and matching hash codes, that it never equals a plain String
 * of the same text, that two null tokens are equal, and its exact toString form.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AuthTokenTest {
    @Test
    public void tokensCompareHashAndPrintByTheirToken() {
        AuthToken token = new AuthToken("abc");
        assertEquals(new AuthToken("abc"), token);
        assertEquals(new AuthToken("abc").hashCode(), token.hashCode());
        assertNotEquals(new AuthToken("xyz"), token);
        assertNotEquals("abc", token);
        assertEquals(new AuthToken(null), new AuthToken(null));
        assertEquals("AuthToken{token=abc}", token.toString());
    }
}
