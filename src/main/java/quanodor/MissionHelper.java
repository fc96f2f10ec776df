package quanodor;

import com.belsaren.quanodor.free.square.bean.Mission;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's missions an editor's result can be entered for, picked by mission type. load asks
 * the square's current missions (square/mission/list, as the square's page lists them) and calls
 * back on the main thread with them, or with null when the request fails; until then getMission
 * gives null. The editors create a helper only when SquareManager.isReady(), the cutout store tab
 * always.
 */
public class MissionHelper {
    private final List<Mission> missions = new ArrayList<>();

    public interface LoadCallback {
        void onMissionsLoaded(List<Mission> missions);
    }

    public void load(LoadCallback callback) {
        ArtifactRepository.getInstance().getMissions(new ApiCallback.Callback2<List<Mission>>() {
            @Override
            public void onSuccess(List<Mission> result) {
                missions.clear();
                missions.addAll(result);
                if (callback != null) {
                    callback.onMissionsLoaded(missions);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onMissionsLoaded(null);
                }
            }
        });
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
