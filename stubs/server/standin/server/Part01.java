package standin.server;

/**
 * Part 01's endpoint: POST /crash/upload (HeraCrashService's CrashUploader) keeps the posted crash
 * report in the collection "crash_reports" (GET /store/crash_reports lists them) and answers it.
 */
public class Part01 {

    public static void register(StandInServer s) {
        s.on("/crash/upload", (path, query, body) -> StandInServer.ok(s.add("crash_reports", StandInServer.body(body))));
    }
}
