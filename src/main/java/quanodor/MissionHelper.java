package quanodor;

import com.belsaren.quanodor.free.square.bean.Mission;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's missions an editor's result can be entered for, picked by mission type. The list
 * comes from the square module's mission table (part 11), which is not in the build yet: until
 * it is, load reports no mission and getMission gives null. The editors create a helper only when
 * SquareManager.isReady().
 */
public class MissionHelper {
    private final List<Mission> missions = new ArrayList<>();

    public interface LoadCallback {
        void onMissionsLoaded(List<Mission> missions);
    }

    public void load(LoadCallback callback) {
        if (callback != null) {
            callback.onMissionsLoaded(missions);
        }
    }

    /** The first mission of the type, or null. */
    public Mission getMission(int type) {
        for (Mission mission : missions) {
            if (mission.getType() == type) {
                return mission;
            }
        }
        return null;
    }

    /** The missions of the type, in list order. */
    public List<Mission> getMissionsByType(int type) {
        List<Mission> result = new ArrayList<>();
        for (Mission mission : missions) {
            if (mission.getType() == type) {
                result.add(mission);
            }
        }
        return result;
    }

    /** Drops the loaded missions; the editor calls it when its store tab goes away. */
    public void release() {
        missions.clear();
    }
}
