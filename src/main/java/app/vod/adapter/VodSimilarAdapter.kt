/*
 * Fills each row of a list of similar titles from an AssetList item: the display name is split
 * into title and season, and the row shows the poster, type tags, an update line and a score.
 * bindView writes the shared season field before bindUpdateText reads it, so that helper must run
 * after the name is parsed in the same bind. Clicking a row lets PanelBridge handle it first;
 * otherwise it opens the details screen for that item and finishes the current one. Focus changes
 * select the row, scale it up or down and are passed on to focusCallback.
 */
package app.vod.adapter

import android.app.Activity
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.request.result.AssetList
import com.vod.R
import com.vod.ui.activity.VodDetailsActivity
import com.tordemex.adamantium.ui.PanelBridge
import com.tordemex.adamantium.ui.PanelChannelFavorites
import logging.Logger
import settings.AppSettings
import naming.NameResolver
import util.StringUtils
import androidx.core.content.ContextCompat
import quickadapter.BaseRecyclerAdapter
import quickadapter.BaseViewHolder
import app.analytics.PosterLoader
import app.analytics.ScaleAnimator
import app.analytics.SeriesTitleParser
import app.analytics.VodNavigator

class VodSimilarAdapter(
    private var itemClickCallback: (() -> Unit)?
) : BaseRecyclerAdapter<AssetList>(R.layout.layout_item_vod_similar) {

    private var focusCallback: FocusCallback? = null
    var position = 0
    var expanded = false
    /**
     * Holds the season of the item being bound, empty when it has no name. It is one field shared
     * by all rows, not stored per item.
     */
    private var season = ""
    /**
     * One animator is shared by every row and drives the focus grow and shrink effect.
     */
    private val scaleAnimator = ScaleAnimator()

    override fun bindView(holder: BaseViewHolder, bean: AssetList) {
        val mTextName = holder.getView<TextView>(R.id.mTextName)
        val mImgPoster = holder.getView<ImageView>(R.id.mImgPoster)
        val mTextUpdate = holder.getView<TextView>(R.id.mTextUpdate)
        val mTextScore = holder.getView<TextView>(R.id.mTextScore)
        val mImgTsTag = holder.getView<ImageView>(R.id.mImgTsTag)
        val mImg4kTag = holder.getView<ImageView>(R.id.mImg4kTag)
        val mImgSubtitleTag = holder.getView<ImageView>(R.id.mImgSubtitleTag)

        // Name and alias of the item are resolved into the one name that is displayed.
        val name = NameResolver.resolve(bean.name, bean.alias)
        // An item without a name shows neither the previous item's name nor its season.
        mTextName.text = ""
        season = ""
        if (StringUtils.isNotEmpty(name)) {
            Logger.debug("VodSimilarAdapter", "name:$name")
            // Splits the display name into the series title and its season label
            val titleParts = SeriesTitleParser().parse(name)
            val title = titleParts.name
            season = titleParts.season
            mTextName.text = title
        }

        // The placeholder drawable is passed to the poster loader for use as the row's default
        // image.
        val defaultDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_placehoder)
        PosterLoader.loadPoster(bean.posterList, PosterLoader.PosterType.Icon, mImgPoster, mContext, defaultDrawable)
        // Tag visibility is set in every branch, so a recycled row never keeps a tag from its
        // previous item.
        mImgTsTag.visibility = if (bean.contentType == "1") View.VISIBLE else View.GONE
        mImg4kTag.visibility = if (bean.contentType == "3" && AppSettings.Companion.getInstance().is4kEnabled()) View.VISIBLE else View.GONE
        mImgSubtitleTag.visibility = if (bean.moreSubtitle == 1 && bean.type == "1") View.VISIBLE else View.GONE

        // Runs after season has been set above, since the update text depends on it.
        bindUpdateText(mTextUpdate, bean)
        bindScore(mTextScore, bean)

        // Opens the details of the chosen item and closes the current screen
        holder.itemView.setOnClickListener { v ->
            if (PanelBridge.play(v, bean)) {
                return@setOnClickListener
            }
            itemClickCallback?.invoke()
            VodNavigator.startActivity(mContext, VodDetailsActivity::class.java, null) {
                it[VodDetailsActivity.EXTRA_VOD_BEAN] = bean
            }
            (mContext as Activity).finish()
        }
        PanelChannelFavorites.bind(holder.itemView, bean)
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            view.isSelected = hasFocus
            if (hasFocus) {
                scaleAnimator.scaleUp(view)
            } else {
                scaleAnimator.scaleDown(view)
            }
            focusCallback?.onFocusChanged(view, hasFocus)
        }
    }

    private fun bindScore(mTextScore: TextView, bean: AssetList) {
        // Scores above 0 and below 10 are split into the integer part and the first decimal digit,
        // which is truncated, not rounded; for example 8.36 gives 8 and 83 % 10 = 3.
        if (bean.score > 0 && bean.score < 10) {
            mTextScore.visibility = View.VISIBLE
            // Integer part and first decimal digit of the score
            mTextScore.text = Html.fromHtml(
                String.format(
                    mContext.getString(R.string.program_score),
                    bean.score.toInt() % 10,
                    (bean.score * 10).toInt() % 10
                )
            )
        } else if (bean.score == 10f) {
            mTextScore.visibility = View.VISIBLE
            mTextScore.text = bean.score.toString()
        } else {
            // Zero, negative and above-10 scores hide the score view.
            mTextScore.visibility = View.GONE
        }
    }

    private fun bindUpdateText(mTextUpdate: TextView, bean: AssetList) {
        // Only items of type "0" show an update line; all other types hide it.
        if (bean.type == "0") {
            mTextUpdate.visibility = View.VISIBLE
            mTextUpdate.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // Update count differing from volume count means the series is still updating, so the
            // line shows the count reached, with the season when one was parsed.
            if (bean.updateCount != bean.volumnCount) {
                if (StringUtils.isNotEmpty(season)) {
                    mTextUpdate.text =
                        String.format(
                            mContext.getString(R.string.program_update_to),
                            season, bean.updateCount
                        )
                } else {
                    mTextUpdate.text =
                        String.format(mContext.getString(R.string.detail_temp_set), bean.updateCount)
                }
            } else {
                // A completed series shows a season-finished line only when a season is known;
                // otherwise the line is hidden.
                if (StringUtils.isNotEmpty(season)) {
                    mTextUpdate.text =
                        String.format(mContext.getString(R.string.detail_season_over), season)
                } else {
                    mTextUpdate.visibility = View.GONE
                }
            }
        } else {
            mTextUpdate.visibility = View.GONE
        }
    }
}
