/*
 * Turns question text containing [image] tokens into spanned text where each token becomes an
 * inline, tappable image. parse2Span first loads every image URI synchronously through
 * loadBitmaps, advancing the progress bar once per URI. It then walks the text with
 * IMAGE_TOKEN_PATTERN and replaces the n-th [image] token with the n-th loaded bitmap. parse wraps
 * the result in a text view with LinkMovementMethod so the image spans receive taps, and each tap
 * opens ImageGalleryActivity on the tapped image's URI.
 */
package cn.teltaren.coolschool.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.coolschool.model.Audio;

import com.quarivio.widget.CircleProgressBar;
import com.quarivio.widget.ImageGalleryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextParser {
	private static final String TAG = RichTextParser.class.getSimpleName();
	private static final ImageLoader  imageLoader = ImageLoader.getInstance();
	
	/**
	 * Each match is either text followed by an [image] or [audio] token (groups 1 and 2) or
	 * trailing text with no token (group 3). For example, "a[image]b" yields "a", "[image]", then
	 * "b". DOTALL lets the text groups span line breaks, so multi-line text keeps them.
	 */
	public static final Pattern IMAGE_TOKEN_PATTERN = Pattern.compile("(.*?)(\\[image\\]|\\[audio\\])|(.*)", Pattern.DOTALL);

	public static final TextView parse(Context ctx,String txt,List<String> imgUris,List<Audio> audios,CircleProgressBar progressBar){
		TextView tv =  ExamQuetionOption.newTextView(ctx, parse2Span(ctx, txt, imgUris, audios, progressBar));
				
		tv.setMovementMethod(new LinkMovementMethod());
		return tv;
	}
	
	public static final SpannableStringBuilder parse2Span(Context ctx,String txt,List<String> imgUris,List<Audio> audios,CircleProgressBar progressBar){
		List<Bitmap> bitmaps  = loadBitmaps(ctx, imgUris, progressBar);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		int idx = 0;
		Matcher matcher = IMAGE_TOKEN_PATTERN.matcher(String.valueOf(txt));
		while(matcher.find()){
			// Checks all three groups; in any match only groups 1 and 2 or only group 3 are set,
			// and empty parts, such as the empty final match at the end of the text, are skipped.
			for(int i=1;i<=matcher.groupCount();i++){
				String part = matcher.group(i);
				if(part!=null && part.length()>0){
					// idx counts image tokens in order; once it reaches the bitmap count, any
					// further [image] token, like any [audio] token, falls to the else branch and
					// is appended as literal text.
					if("[image]".equals(part) && idx<bitmaps.size()){
						// An image that failed to load shows nothing, and the next token keeps its own image.
						if(bitmaps.get(idx)==null){
							idx++;
							continue;
						}
						// The one-character placeholder gives the image and click spans a range to
						// cover; for example, after "ab" both spans cover index 2 to 3.
						builder.append("I");//占位符
						ImageSpan iSpan = new ImageSpan(ctx, bitmaps.get(idx));
						builder.setSpan(iSpan, builder.length()-1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						
						// Uses the same index into imgUris, which lines up with bitmaps because
						// loadBitmaps keeps one entry per URI.
						ImageClickSpan imgClickSpan = new ImageClickSpan(ctx,imgUris.get(idx));
						builder.setSpan(imgClickSpan, builder.length()-1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						
						idx++;
					}else{		
						builder.append(part);
					}
				}
			}
		}
		
		// Every result ends with a newline, even when the text is empty.
		builder.append("\n");
		
		return builder;
	}
	
	private static final List<Bitmap> loadBitmaps(Context ctx,List<String> imgUris,CircleProgressBar progressBar){
		List<Bitmap> bs = new ArrayList<Bitmap>();
		// A null or empty list returns no bitmaps, so every [image] token stays as text and the
		// progress bar is not advanced.
		if(imgUris==null|| imgUris.isEmpty()){
			return bs;
		}
		
		Bitmap bm;
		Log.d(TAG,"loading images");
		for(String u:imgUris){
			bm = null;
			try{
				// loadImageSync blocks until the image is loaded, so parse2Span returns only after
				// every URI has been tried.
				bm = imageLoader.loadImageSync(u); 
			}catch(Exception e){
				Log.e(TAG,e.getMessage(),e);
			}
			// Advances by one for each URI, whether or not the load succeeded.
			progressBar.setProgressNotInUiThread(progressBar.getProgress()+1F);
			// Failed loads stay as null, so the result lines up with imgUris.
			bs.add(bm);
		}
		
		Log.d(TAG,"finish load images");
		return bs;
	}
	
	static final class ImageClickSpan extends ClickableSpan{
		private Context context;
		private String imageUri;
		
		public ImageClickSpan(Context ctx,String imgUri) {
			this.context = ctx;
			this.imageUri = imgUri;
		}
		
		@Override
		public void onClick(View widget) {
			Intent intent =  new Intent(context,ImageGalleryActivity.class);
			// The gallery receives a one-element array holding only the tapped image's URI.
			intent.putExtra(ImageGalleryActivity.EXTRA_IMAGES, new String[]{imageUri});
			context.startActivity(intent);
		}

	}
	
}
