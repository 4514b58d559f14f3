// Stand-in for a scene of the GL renderer, which is not rebuilt here.
package gl;

public class GlScene {
}
