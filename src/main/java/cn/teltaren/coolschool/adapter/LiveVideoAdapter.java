/*
 * Lists lectures, one row per lecture, showing its name, its cover image and the live state of its
 * top item. The state text, colours and a second information line are chosen per state. The list
 * comes in at construction and is held by reference; a null list gives an empty adapter. Rows are
 * recycled through an ItemViewHolder kept in the view tag.
 */
package cn.teltaren.coolschool.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.coolschool.R;
import cn.teltaren.coolschool.model.Lecture;
import cn.teltaren.coolschool.model.LiveStatus;

import com.quarivio.util.DateUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class LiveVideoAdapter extends BaseAdapter{

	private List<Lecture> liveVideos;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public LiveVideoAdapter(List<Lecture> liveVideos, Activity activity){
		this.liveVideos = liveVideos;
		this.activity = activity;
		// Images show a loading drawable until they are ready and are scaled exactly to the view
		// size. Memory and disc caching are both on.
		this.options = new DisplayImageOptions.Builder()			 
				  .cacheInMemory(true)
				  .cacheOnDisc(true)
				  .showImageOnLoading(R.drawable.loading)
				  .imageScaleType(ImageScaleType.EXACTLY)
				  .build();
	}
	
	@Override
	public int getCount() {		 
		return liveVideos != null ? liveVideos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return liveVideos != null ? liveVideos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		Resources res = activity.getResources();
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = ViewHierarchyUtils.computeLayout(activity, R.layout.item_livevideo);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.livevideo_img);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.information = (TextView) convertView.findViewById(R.id.imformation);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}		
		holder.title.setText(liveVideos.get(position).getName());
		if(liveVideos.get(position).getImage() != null){
			imageLoader.displayImage(liveVideos.get(position).getImage(), holder.image, options);
		}
		// Each state branch sets the badge's text, colour and background together, so a recycled
		// row takes on the full styling of the new state.
		if(liveVideos.get(position).getTop().getState() == LiveStatus.NotStart){
			holder.state.setText("即将热播");
			holder.state.setTextColor(res.getColor(R.color.blue));
			holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_notstart_bg));
			holder.information.setTextColor(res.getColor(R.color.blue));
			// The start time goes through DateUtils parse and then format, both with the pattern
			// yyyy-MM-dd HH:mm. If either call throws, the catch shows the raw start time string
			// instead.
			try {
				holder.information.setText("即将在 " + DateUtils.format(DateUtils.parse(liveVideos.get(position).getTop().getStart_time(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") + " 热播");
			} catch (Exception e) {
				holder.information.setText(liveVideos.get(position).getTop().getStart_time());
			}			
		}
		// A finished lecture points the user to the recorded video instead of showing a start
		// time.
		if(liveVideos.get(position).getTop().getState() == LiveStatus.Over){
			holder.state.setText("直播结束");
			holder.state.setTextColor(res.getColor(R.color.gray));
			holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_liveover_bg));
			holder.information.setText("可直接播放视频观看");
			holder.information.setTextColor(res.getColor(R.color.gray));
		}
		if(liveVideos.get(position).getTop().getState() == LiveStatus.Living){
			holder.state.setText("正在直播");
			holder.state.setTextColor(res.getColor(R.color.orange));
			holder.state.setBackgroundDrawable(res.getDrawable(R.drawable.public_living_bg));
			// The live state has no second line, so the text is cleared to remove any text left on
			// a recycled row.
			holder.information.setText("");
		}
		return convertView;
	}

}
