/*
 * Formatting helpers for mission timing text and date ranges, plus builders for feedback emails.
 * Times arrive as Unix seconds and are multiplied by 1000 before use. The email helpers fill a
 * localized subject and body and pass them to sendEmail, which opens a mail app or shows a toast
 * when none is available.
 */
package quanodor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belsaren.quanodor.free.square.bean.Artifact;
import com.fennomex.camera.lite.square.R;
import com.fennomex.camera.lite.utils.ToastUtils2;

import quanodor.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SquareUtils {

    /**
     * Returns false for every artifact, so nothing is treated as hidden.
     */
    public static boolean isArtifactHidden(Artifact artifact) {
        return false;
    }

    /**
     * Both times are in seconds, and a start that has already passed returns null. More than one
     * day and up to three days remaining shows whole days (50 hours gives 2). Under one day shows
     * whole hours, with special texts for 0 and 1 hour. Exactly one day, or more than three, shows
     * the on-going text.
     */
    public static String getCutdownText(Context context, long startTime) {
        long diff = startTime * 1000 - ServerTimeProvider.getInstance().getCurrentTime() * 1000;
        if (diff < 0) return null;
        String cutdownText;
        // more than one day, up to 3 days
        if (diff <= 3 * (24 * 60 * 60 * 1000) && diff > (24 * 60 * 60 * 1000)) {
            // Integer division rounds down, so anything under 48 hours counts as one day and uses
            // the singular string.
            int days = (int) (diff / (24 * 60 * 60 * 1000));
            cutdownText = days == 1 ? context.getResources()
                    .getString(R.string.square_mission_cutdown_one_day) : String.format(
                    context.getResources().getString(R.string.square_mission_cutdown_days), String.valueOf
                            (days));
        } else if (diff < 24 * 60 * 60 * 1000) {
            //less than one day
            int hours = (int) (diff / (60 * 60 * 1000));
            if (hours == 0) {
                //less than one hour
                cutdownText = context.getResources().getString(R.string.square_mission_comming_to_on_end);
            } else if (hours == 1) {
                cutdownText = context.getResources().getString(R.string.square_mission_cutdown_one_hour);
            } else {
                cutdownText = String.format(
                        context.getResources().getString(R.string.square_mission_cutdown_hours), String.valueOf
                                (hours));
            }
        } else {
            cutdownText = context.getResources().getString(R.string.square_mission_on_going);
        }
        return cutdownText;
    }

    /**
     * Negative times are skipped, and the separator appears only when both sides are present;
     * start -1 with a valid end yields just the end date.
     */
    public static String formatTimeRange(long start, long end) {
        String fromDate = formatTime(start);
        String endDate = formatTime(end);
        StringBuilder dateStringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(fromDate)) dateStringBuilder.append(fromDate);
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(endDate)) dateStringBuilder.append(" - ");
        if (!TextUtils.isEmpty(endDate)) dateStringBuilder.append(endDate);
        return dateStringBuilder.toString();

    }

    private static String formatTime(long time) {
        if (time < 0) return null;
        Date showDate = new Date(time * 1000);
        // Uses the device locale and time zone. A new formatter is made per call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
        try {
            return dateFormat.format(showDate);
        } catch (Exception e) {
        }
        return null;
    }

    public static void sendWinnerPrizeEmail(Context context, String missionName) {
        String subject = context.getResources().getString(R.string.square_winner_prize_registration_title);
        AccountInfo info = AccountUtils.getAccountInfo(context);
        // Falls back to the literal text "null" when there is no account info.
        String email = info != null ? info.userName : "null";
        String content = String.format(context.getResources().getString(R.string
                .square_winner_prize_registration_desc), missionName, email);
        sendEmail(context, subject, content);
    }

    public static void sendComplaintEmail(Context context) {
        String subject = context.getResources().getString(R.string.square_user_complaint_title);
        AccountInfo info = AccountUtils.getAccountInfo(context);
        String email = info != null ? info.userName : "null";
        // The second format argument is a fixed build string, not read from the package.
        String content = String.format(context.getResources().getString(R.string.square_user_complaint_message),
                email, "1.0.4.1010_8");
        sendEmail(context, subject, content);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choices to email apps. NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void sendEmail(Context context, String subject, String content) {
        Uri contactUri = Uri.parse("mailto:" + context.getResources().getString(R.string.feed_back_email));
        Intent intent = new Intent(Intent.ACTION_SENDTO, contactUri);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a matching app, startActivity would throw ActivityNotFoundException, so a toast
        // is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils2.show(context, context.getResources().getString(R.string.menu_email_not_install));
        }
    }
}
