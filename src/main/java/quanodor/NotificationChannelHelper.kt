/*
 * Builds Android notification channels and picks the channel id that a numeric message type should
 * post to. createNotificationChannel maps a known channel id to a localized name, description and
 * importance from resources, then returns a NotificationChannel object. Constructing the object
 * does not register it, so the caller still has to pass it to NotificationManager.
 * channelIdForType only returns id strings, so any channel it names has to be created separately
 * before a notification is posted to it.
 */
package quanodor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.ellevan.edit.R

/**
 * Creates and manages notification channels for different message categories.
 */
object NotificationChannelHelper {

    fun createNotificationChannel(context: Context, channelID: String): NotificationChannel {
        // The name and description stay empty unless a branch below sets them, so an id not listed
        // there, such as c_id_square_message_like, yields a channel with an empty name and
        // description at default importance.
        var channelName = ""
        var channelDescription = ""
        // The when fills the two strings as side effects and also evaluates to the importance:
        // photo and store-resource channels get IMPORTANCE_LOW, the rest IMPORTANCE_DEFAULT.
        val importance = when (channelID) {
            "c_id_community_praise" -> {
                channelName = context.resources.getString(R.string.notify_channel_name_community_praise)
                channelDescription = context.resources.getString(R.string.notify_channel_description_community_praise)
                NotificationManager.IMPORTANCE_DEFAULT
            }
            "c_id_community_new_update" -> {
                channelName = context.resources.getString(R.string.notify_channel_name_community_new_update)
                channelDescription = context.resources.getString(R.string.notify_channel_description_community_new_update)
                NotificationManager.IMPORTANCE_DEFAULT
            }
            "c_id_new_photo" -> {
                channelName = context.resources.getString(R.string.notify_channel_name_new_photo)
                channelDescription = context.resources.getString(R.string.notify_channel_description_new_photo)
                NotificationManager.IMPORTANCE_LOW
            }
            "c_id_new_photo_floating_permissions" -> {
                channelName = context.resources.getString(R.string.notify_channel_name_new_photo_floating_permissions)
                channelDescription = context.resources.getString(R.string.notify_channel_description_new_photo_floating_permissions)
                NotificationManager.IMPORTANCE_LOW
            }
            "c_id_gift_pack" -> {
                // The gift-pack strings come from a different R class than the other branches, so
                // they must exist in that module's resources.
                channelName = context.resources.getString(com.ptu.photoeditor.R.string.notify_channel_gift_channel_name)
                channelDescription = context.resources.getString(com.ptu.photoeditor.R.string.notify_channel_gift_channel_description)
                NotificationManager.IMPORTANCE_DEFAULT
            }
            "c_id_store_res" -> {
                channelName = context.resources.getString(R.string.notify_channel_name_store_res)
                channelDescription = context.resources.getString(R.string.notify_channel_description_store_res)
                NotificationManager.IMPORTANCE_LOW
            }
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }

        val channel = NotificationChannel(channelID, channelName, importance)
        channel.description = channelDescription
        return channel
    }

    /**
     * Several types share one id, for example 1100, 1200 and 2100 all map to
     * c_id_square_message_like, and any unlisted type falls back to c_id_store_res.
     */
    fun channelIdForType(type: Int): String = when (type) {
        1100, 2100 -> "c_id_square_message_like"
        1200 -> "c_id_square_message_like"
        5100 -> "c_id_square_message_friend_post"
        3100 -> "c_id_square_message_follow"
        4100 -> "c_id_square_message_win_challenge"
        5200 -> "c_id_square_message_progress"
        3200 -> "c_id_square_message_friend_post"
        6200 -> "c_id_square_message_progress"
        5300 -> "c_id_square_message_rank"
        5400 -> "c_id_square_message_progress"
        6100 -> "c_id_square_message_progress"
        7400 -> "c_id_square_message_progress"
        7200, 7300 -> "c_id_square_message_account"
        else -> "c_id_store_res"
    }
}
