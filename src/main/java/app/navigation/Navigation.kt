package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.router.Router
import com.tordemex.adamantium.ui.PanelRoutes

/**
 * Starts the screen of a route: http://module_vod/X is com.vod.ui.activity.X. The panel may send
 * the intent to its own screen (PanelRoutes.rewrite). Nothing happens without a context.
 */
fun Router.navigate(context: Context?) {
    if (context == null) return
    val intent = Intent().setClassName(context, "com.vod.ui.activity." + path.substringAfter("http://module_vod/"))
        .putExtras(extras).addFlags(flags)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(PanelRoutes.rewrite(context, intent))
}
