package quanodor;

/**
 * Stand-in for the renderer library's GL image filter (a shader program with its uniforms). GL does
 * not run under Robolectric and the library is not part of this build: a filter keeps its name,
 * shaders and uniform values, and no program is compiled.
 */
public class ImageFilter extends FilterData {
    private final String name;
    private final String vertexShader;
    private final String fragmentShader;
    private final java.util.Map<Integer, Float> floats = new java.util.HashMap<>();
    private boolean initialized;

    public ImageFilter(String name, String vertexShader, String fragmentShader) {
        this.name = name;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getName() {
        return name;
    }

    /** No GL program exists: 0. */
    public int getProgram() {
        return 0;
    }

    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onInit() {
    }

    protected void onInitialized() {
    }

    protected void onPreDraw() {
    }

    public void setIntensity(float percent) {
    }

    protected void setFloat(int location, float value) {
        floats.put(location, value);
    }

    public void destroy() {
        initialized = false;
    }
}
