package quanodor;

public interface AdConfigSource {

    String getAdId(String id);

    String getFallbackAdId(String id);

    /**
     * Implementations that do not override this report an empty tag.
     */
    default String getTag(){
        return "";
    }

    /**
     * When the ad side was first activated, or null when it has not been.
     */
    default String getActivateTime() {
        return null;
    }

}
