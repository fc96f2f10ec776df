/*
 * Starts the app's modules by calling each initializer in the order written with the same context,
 * beginning with the stats bootstrap. The initializers shown in this document catch their own
 * exceptions, so a failure inside one of them does not stop the later steps.
 */
package quanodor;

import android.content.Context;

public class AppInitializer {

    public static void initAll(final Context context) {
        StatsBootstrap.INSTANCE.initStats(context);
        BasicInitializer.init(context);
        NetworkInitializer.init(context);
        SquareModuleInit.initModules(context);
        SocialShareInit.init(context);
        StoreInit.init(context);
        PermissionInitTask.init(context);
        StatisticsInitializer.INSTANCE.init(context);
        StatsSetup.INSTANCE.registerStats();
        PuzzleBootstrap.INSTANCE.initPuzzle(context);
        FeedInitializer.INSTANCE.register(context);
        ChooserHelper.start(context);
        BusinessInitializer.INSTANCE.init();
        StoryEntry.INSTANCE.register();

        // Takes no context; it registers its navigator through ConfigHolder.
        ChooseImageInit.init();
    }
}
