/*
 * Holds three int identifiers as compile-time constants.
 */
package app.resources;

// 资源 ID
public final class ResourceIds {

    public static final int idFirst = 0x7f090002;

    public static final int idSecond = 0x7f090020;

    public static final int idThird = 0x7f09002c;
}
