/*
 * Builds the personal-space screen: a list whose header shows the current user's avatar and name,
 * four option rows, and a footer with a logout button. The content view is built once in
 * buildContentView and reused when the fragment's view is recreated; onDestroyView detaches it so
 * it can be returned again. Button taps are routed by view id in onClick and row taps by list
 * position in onItemClick. Checking for updates calls the API on TaskExecutor, then posts back
 * through handler to compare versions with isLatestVersion and show a dialog. The cache-size label
 * is optionTexts[3], recomputed by refreshCacheSize on resume and after clearing.
 */
package cn.teltaren.coolschool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.coolschool.adapter.OptionAdapter;
import cn.teltaren.coolschool.api.ApiService;
import cn.teltaren.coolschool.conf.LoginSettings;
import cn.teltaren.coolschool.model.AppVersion;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.FileUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = PersonalSpaceFragment.class.getSimpleName();

	/**
	 * These are list positions, not optionTexts indices: the header added with addHeaderView takes
	 * position 0, so option texts 0..3 sit at positions 1..4, and a tap on the header opens the
	 * profile editor.
	 */
	private static final int ITEM_PERSON_INFO = 0;
	private static final int ITEM_COLLECT = 1;
	private static final int ITEM_HELP = 2;
	private static final int ITEM_CHECK_UPDATE = 3;
	private static final int ITEM_CLEAR_CACHE = 4;

	/**
	 * Kept as builders rather than dialogs; each show() on a builder creates a new dialog from the
	 * stored settings.
	 */
	private AlertDialog.Builder latestVersionDialog;//表示已经是最新版本
	private AlertDialog.Builder clearCacheDialog;//清除缓存对话框
	/**
	 * Assigned each time an update check starts, and dismissed when the response is posted back.
	 */
	private ProgressDialog updateProgress;//升级时用到的progress

	private ListView optionsList;
	private View contentView;
	private OptionAdapter optionsAdapter;
	private List<String> optionTexts;

	private ImageView avatarView;
	private TextView nameView;
	private Button personButton, logoutButton;

	/**
	 * Created with the fragment, so it binds to the looper of the thread that constructed it; the
	 * update check posts its result here so the dialogs are not built on the executor thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Corner radius is 75 times ViewHierarchyUtils.getScale() in pixels, so a scale of 2 gives
	 * 150. The default avatar shows both while loading and on failure. Shared by buildContentView,
	 * refreshView and onActivityResult.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer((int) (75 * ViewHierarchyUtils.getScale())))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.defaul_avatar)
			.showImageOnLoading(R.drawable.defaul_avatar)
			.cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * Fallback used by createDialog when a button has a name but no listener; it only closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and kept, so option texts, listeners and dialogs survive the fragment's view
		// being destroyed and recreated.
		if (contentView == null) {
			contentView = buildContentView();
		}
		return contentView;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, including a cancelled edit, and simply rereads the
        // current user so changes made in ModPerInfoActivity show up. It relies on
        // buildContentView having set nameView and avatarView.
        User user = CoolSchoolApplication.getInstance().getCurrentUser();

        nameView.setText(user.getName());
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, avatarOptions);
    }

	/**
	 * The cached view is still attached to the old container. Without removing it, returning it
	 * again from onCreateView would fail, because a view can have only one parent.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) contentView.getParent()).removeView(contentView);
		super.onDestroyView();
	}

	private View buildContentView() {

		// Header and footer are inflated separately and handed to the ListView, so they scroll
		// with the options and take the first and last list positions.
		final View view = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_personspace);
		View header = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_personspace_header);
		View footer = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_personspace_footer);

		logoutButton = (Button) footer.findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);

		avatarView = (ImageView) header.findViewById(R.id.personal);
		User user = CoolSchoolApplication.getInstance().getCurrentUser();
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, avatarOptions);

		nameView = (TextView) header.findViewById(R.id.txt_user_name);
		nameView.setText(user.getName());
		
		personButton = (Button) view.findViewById(R.id.person);
		personButton.setOnClickListener(this);
		
		optionTexts = new ArrayList<String>();
		optionTexts.add("我的收藏");
		optionTexts.add("意见反馈");
		optionTexts.add("检查更新");
		// Inserted at index 3, the end of the list, which is the slot refreshCacheSize overwrites;
		// 0KB is only a placeholder label until the first resume.
		optionTexts.add(3, "清除缓存: 0KB");

		optionsList = (ListView) view.findViewById(R.id.options);
		// Header and footer are added before setAdapter, as older Android versions require. The
		// header at position 0 shifts every option down by one.
		optionsList.addHeaderView(header);
		optionsList.setHeaderDividersEnabled(false);
		optionsList.addFooterView(footer);
		optionsList.setFooterDividersEnabled(false);
		optionsAdapter = new OptionAdapter(optionTexts, getActivity());
		optionsList.setAdapter(optionsAdapter);

		optionsList.setOnItemClickListener(this);
		// Confirming deletes the cache, rewrites the size label and notifies the adapter so the
		// clear-cache row redraws; cancelling falls back to dismissListener.
		clearCacheDialog = createDialog(null, "是否需要清除缓存？",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.deleteCache(getActivity());
						refreshCacheSize();
						optionsAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				},
				"取消",  null);

		// Only a confirm button, which gets dismissListener.
		latestVersionDialog = createDialog(null, "当前版本号已经是最新",null, null, "确定", null);
		return view;
	}

	/**
	 * Every piece is optional: a null or empty title, message or button name is left out, and a
	 * named button without a listener gets dismissListener. The builder, not a dialog, is
	 * returned, so callers can show it more than once.
	 */
	private final AlertDialog.Builder createDialog(CharSequence title, CharSequence message, String positiveBtnName, DialogInterface.OnClickListener positiveBtnL, String negativeBtnName, DialogInterface.OnClickListener negativeBtnL) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			dialog.setMessage(message);
		}
		if (!TextUtils.isEmpty(positiveBtnName)) {
			dialog.setPositiveButton(positiveBtnName, positiveBtnL == null ? dismissListener : positiveBtnL);
		}
		if (!TextUtils.isEmpty(negativeBtnName)) {
			dialog.setNegativeButton(negativeBtnName, negativeBtnL == null ? dismissListener : negativeBtnL);
		}
		dialog.create();
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshView already calls refreshCacheSize, so the size is computed twice on resume.
		refreshView();
		refreshCacheSize();
	}

	/**
	 * Rereads name and avatar from the current user each time, since profile edits happen in other
	 * activities, then recomputes the cache label.
	 */
	private final void refreshView() {
		Log.d(TAG, "refreshView()");
		User user = CoolSchoolApplication.getInstance().getCurrentUser();

		nameView.setText(user.getName());
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, avatarOptions);

		refreshCacheSize();
	}

	private void refreshCacheSize() {
		// Integer division truncates: 1536 becomes 1, and anything under 1024 shows as 0KB. Only
		// optionTexts changes here; the row redraws when the adapter next refreshes, which the
		// clear-cache handler forces with notifyDataSetChanged.
		long cacheSize = FileUtils.getCacheSize(getActivity()) / 1024;
		optionTexts.set(3, "清除缓存: " + cacheSize + "KB");
	}

	@Override
	public void onClick(View view) {
		// One Intent is filled in per branch; ids other than the two buttons do nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.person:// 跳转至软件信息页
			intent.setClass(getActivity(), SoftwareInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			// Auto-login is switched off before the login screen opens, and the host activity is
			// finished so Back does not return to it.
			LoginSettings.writeAutoLogin(false, getActivity());
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);

			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		 switch (position) {
		 case ITEM_PERSON_INFO:
			 intent.setClass(getActivity(), ModPerInfoActivity.class);
			 // Started for a result so onActivityResult can refresh the header after editing.
			 startActivityForResult(intent, 0);
			 break;
		 case ITEM_COLLECT:
			 intent.setClass(getActivity(), PersonalCollectActivity.class);
			 startActivity(intent);
			 break;
		 case ITEM_HELP:
			 intent.setClass(getActivity(), CoolSchoolHelpActivity.class);
			 startActivity(intent);
			 break;
		 case ITEM_CHECK_UPDATE:
			 // The progress dialog stays up while the request runs on TaskExecutor; the result
			 // comes back through handler.
			 updateProgress = ProgressDialog.show(getActivity(), "", "检查更新中...");
			 
			 TaskExecutor.submit(new Runnable() {
				
				@Override
				public void run() {
					final ProtocolData<AppVersion> result = ApiProxy.getProxy(ApiService.class).update(getActivity().getPackageName(), 2);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// The progress dialog is dismissed in every case; an invalid response
							// ends here with no further message.
							updateProgress.dismiss();
							if(ProtocolData.validate(result)){
								final AppVersion appVersion = result.getData();
								PackageManager packageManager = getActivity().getPackageManager();  
								String versionName=null;
								String[] installedParts = null;
								String[] remoteParts = null;
						        try {  
						            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
						            versionName = packInfo.versionName;
						            // The dot is escaped because split takes a regex, where a bare
						            // dot matches any character; e.g. 1.2.3 becomes [1, 2, 3].
						            installedParts=versionName.split("\\.");
						            remoteParts = appVersion.getVersion().split("\\.");
						            System.out.println("versonName :"+versionName +","+"resuleVersonName:"+appVersion.getVersion());
						            
						        } catch (Exception e) {  
						            System.out.println(e.toString());
						        } 
						        // True from isLatestVersion means no update is offered.
						        if(isLatestVersion(installedParts, remoteParts)){
						        	latestVersionDialog.show();//显示的是最新版本号
						        }else{
						        	//显示更新版本号对话框
						        	String msg="发现新版本 "+appVersion.getVersion()+"\n"+appVersion.getIntro();
						        	// A fresh builder is made per response because the message
						        	// carries this version and its intro. The update button opens
						        	// the download URL with ACTION_VIEW.
						        	createDialog(null, msg, "立即更新", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Uri uri = Uri.parse(appVersion.getUrl());
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										}
									}, "暂时不更新", null).show();
						        }
							}
							
						}
					});
				}
			});
			 break;
		case ITEM_CLEAR_CACHE:
			clearCacheDialog.show();
			break;
		default:
			break;
		}
	}

	// Compares the installed and the remote version numbers part by part.
	private boolean isLatestVersion(String[] installedParts, String[] remoteParts) {
		// flag never changes, so every return of flag means the installed version is not the
		// latest.
		boolean flag=false;
		// The first differing part decides; equal leading parts make the longer one newer. E.g.
		// 1.2.3 vs 1.2 is true, 1.1.9 vs 1.2 is false, 2.0.0 vs 1.5 is true.
		if(installedParts.length>=remoteParts.length){
			for(int i=0;i<remoteParts.length;i++){
				if(Integer.parseInt(installedParts[i])<Integer.parseInt(remoteParts[i])){
					return flag;
				}
				if(Integer.parseInt(installedParts[i])>Integer.parseInt(remoteParts[i])) return true;
			}
			// Also reached when all parts match at equal length, so 1.2 vs 1.2 counts as latest.
			return true;
		}else{
			// With fewer installed parts it is latest only if a part is higher before one is
			// lower. E.g. 1.3 vs 1.2.5 is true, 1.2 vs 1.2.1 and 1.3 vs 2.0.1 are false. A
			// non-numeric part throws NumberFormatException.
			for(int i=0;i<installedParts.length;i++){
				if(Integer.parseInt(installedParts[i])>Integer.parseInt(remoteParts[i])){
					return true;
				}
				if(Integer.parseInt(installedParts[i])<Integer.parseInt(remoteParts[i])) return flag;
			}
		}
		 return flag;
	}
}
