/*
 * Collects a new question, or an answer to the question passed in as "post", with typed text, up
 * to four pictures and one voice recording. Pictures come from the camera or the gallery, are
 * re-encoded as JPEG into the picture cache, and get a row in the extras list. A recording is made
 * while the audio button is held down. submit() uploads the attachments one at a time, resuming
 * through each UploadCallback, and once every attachment is uploaded hands the text and media ids
 * to a SubmitTask. The task posts its result back to uiHandler, which closes the activity on
 * success.
 */
package cn.teltaren.coolschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.api.UploadService;
import cn.teltaren.coolschool.model.Assignment;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.MediaFile;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.media.AudioAttachment;
import cn.teltaren.coolschool.model.media.PictureAttachment;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quarivio.media.record.AudioRecorder;
import com.quarivio.media.record.RecordConfig;
import com.quarivio.media.record.RecordFormats;
import com.quarivio.media.record.RecordListener;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.FileUtils;
import com.quarivio.util.ImageUtils;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;
import com.quarivio.widget.AudioPlayer;
import com.quarivio.widget.ImageGalleryActivity;
import com.quarivio.widget.TakePhotoPopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用于提交问题
 * 
 */
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Also used as the pendingAction and bindView tag that mean "audio entry", besides being the
	 * gallery request code.
	 */
	private static final int REQUEST_PICK_PHOTO = 100;
	
	/**
	 * Also used as the pendingAction and bindView tag that mean "picture entry", besides being the
	 * camera request code.
	 */
	private static final int REQUEST_CAMERA = 101;
	
	/**
	 * pendingAction value for the add-picture popup, where the two buttons mean camera and
	 * gallery.
	 */
	private static final int ACTION_TAKE_PHOTO = 102;
	
	private static final String TAG = AskQuestionActivity.class.getSimpleName();

    /**
     * Recording level icons, indexed 0..3 by the amplitude bands in onRecording.
     */
    private static int[] AUDIO_LEVEL_ICONS = {
            R.drawable.audio_sound_level_00,
            R.drawable.audio_sound_level_01,
            R.drawable.audio_sound_level_02,
            R.drawable.audio_sound_level_03
    };
    
    /**
     * Playback animation frames, indexed 0..2 by arg1 of message 6 sent from AudioAnimator.
     */
    private static int[] AUDIO_ICONS = {
        R.drawable.add_audio_sound_icon,
        R.drawable.add_audio_sound_icon_01,
        R.drawable.add_audio_sound_icon_02
    };
	
	/**
	 * Stays null until the subject picker returns a result, and is sent as-is with a new question.
	 */
	private String subjectSid = null;
	
	/**
	 * Index into grades and gradeNames; -1 means no grade picked, so no item is checked in the
	 * dialog and no grade sid is sent.
	 */
	private int selectedGradeIndex = -1;
	
	private TextView pageTitleText;
	
	private LinearLayout radioLayout;
	
	private Dialog recordDialog;
	
	private View recordView;
	
	private ImageView audioLevelImage;
	
	private TextView audioTimeText;
	
	private Button gradeButton;
	
	private EditText titleEdit,contentEdit;
	
	private TextView textView;
	
	private ImageView imageView;
	
	private ProgressDialog progressDialog;
	
	private TakePhotoPopupWindow popupMenu;
	
	private RelativeLayout rootLayout;
	
	/**
	 * createImageFile overwrites picFile on every call, so after it runs picFile is the file just
	 * created. cameraFile is the output target handed to the camera app.
	 */
	private File picFile,cameraFile;
	
	private LinearLayout takePhotoLayout;
	
	private LinearLayout audioLayout;
	
	private LinearLayout extrasContainer;
	
	private LinearLayout subjectLayout;
	
	private TextView subjectText;
	
	private TextView hintText;
	
	private List<Byte> unusedBytes = new ArrayList<Byte>();
	
	/**
	 * Read once when the activity object is built; gradeNames is sized from it and filled at the
	 * end of initViews.
	 */
	private List<Grade> grades = app.getGrades();
	
	private String[] gradeNames = new String[grades.size()];
	
	private Assignment post;
	
	/**
	 * From the "isteacher" extra. It hides the subject picker, skips the subject check, and makes
	 * SubmitTask send an answer instead of a new question.
	 */
	private boolean isTeacher;
	
	/**
	 * Reset to 0 in onFinish before the first upload and raised once per successful upload, for
	 * the progress text in UploadCallback.onStart.
	 */
	private int uploadedCount = 0;
	
	private AlertDialog.Builder uploadFailDialog;
	
	private ProtocolData<MediaFile> uploadResponse;
	
	/**
	 * Ordered as added. Each entry has either audio or picture set, and submit walks it in this
	 * order.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	
	/**
	 * When playback stops or completes, the running AudioAnimator is told to leave its loop so the
	 * icon stops cycling.
	 */
	private AudioPlayer audioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerListenerImpl() {
		@Override
		public void onStop() {
			if (audioAnimator != null) {
				audioAnimator.exit();
			}
		}
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onPrepared(MediaPlayer mp) {
		}
		
		@Override
		public boolean onError(MediaPlayer mp, Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (audioAnimator != null) {
				audioAnimator.exit();
			}
		}
	});

	/**
	 * Chooses what the two buttons of the shared popup do in PhotoMenuListener. It is set just
	 * before each popup is shown: ACTION_TAKE_PHOTO for adding a picture, REQUEST_PICK_PHOTO for
	 * an audio row, REQUEST_CAMERA for a picture row.
	 */
	private int pendingAction;

	/**
	 * Length in whole seconds of the current recording. It is uploaded with the audio file, stored
	 * on the audio attachment, and bounds the playback animation.
	 */
	private int recordSeconds;
	
	private AudioAnimator audioAnimator;
	
	/**
	 * Message 5 shows a seconds count in the record dialog. Message 6 carries an ImageView in obj
	 * and a frame index in arg1, so views are only changed on the thread that owns this handler.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				audioTimeText.setText("已录制 " + msg.arg1 + " 秒");
			}
			else if (msg.what == 6) {
				ImageView img = (ImageView) msg.obj;
				img.setImageResource(AUDIO_ICONS[msg.arg1]);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ViewHierarchyUtils.computeLayout(this,
				R.layout.activity_askquestion));
		initViews();
	}
	
	/**
	 * initDialogs runs first so uploadFailDialog exists before any upload callback can show it.
	 */
	private void initViews() {
		initDialogs();
		
		gradeButton = (Button) findViewById(R.id.grade);
		gradeButton.setOnClickListener(this);
		rootLayout=(RelativeLayout) findViewById(R.id.ask_question);
		subjectLayout = (LinearLayout) findViewById(R.id.radio_subject);
		subjectText = (TextView) findViewById(R.id.subject_txt);
		takePhotoLayout = (LinearLayout) findViewById(R.id.radio_takephoto);
		audioLayout = (LinearLayout) findViewById(R.id.radio_audio);
		extrasContainer = (LinearLayout) findViewById(R.id.extra);
		hintText = (TextView) findViewById(R.id.hini);
		titleEdit=(EditText) findViewById(R.id.title_text);
		contentEdit=(EditText) findViewById(R.id.question_content);
		pageTitleText = (TextView) findViewById(R.id.psw_title);
		radioLayout = (LinearLayout) findViewById(R.id.main_radio);
		
		Intent intent = getIntent();
		isTeacher = intent.getBooleanExtra("isteacher", false);
		post = (Assignment) intent.getSerializableExtra("post");
		
		// Teachers answer existing questions, so they get no subject picker and no subject check.
		if (isTeacher) {
			subjectLayout.setVisibility(View.GONE);
		}
		else {
			subjectLayout.setVisibility(View.VISIBLE);
			subjectLayout.setOnClickListener(this);
		}
		
		// A user who already has a grade never sees the grade button; submit then takes the grade
		// name from the user.
		if (app.getCurrentUser().getGrade()!=null) {
			gradeButton.setVisibility(View.GONE);
		}
		
		// A non-null post switches to answer mode: the title shows the question and is locked, the
		// grade button is hidden, and only two entries remain in the button row.
		if (post != null) {
			titleEdit.setText(post.getTitle());
			pageTitleText.setText("回答问题");
			radioLayout.setWeightSum(2);
			contentEdit.requestFocus();
			titleEdit.setEnabled(false);
			gradeButton.setVisibility(View.GONE);
		}
		
		takePhotoLayout.setOnClickListener(this);
        audioLayout.setOnTouchListener(this);
        
        // The record dialog is built once here and reused for each recording; showRecordDialog
        // starts a recorder and dismissal stops it.
        recordDialog = new Dialog(this, R.style.like_toast_dialog_style);
        recordView = ViewHierarchyUtils.computeLayout(this, R.layout.ask_question_record);
        audioLevelImage = (ImageView) recordView.findViewById(R.id.audio_view);
        audioTimeText = (TextView) recordView.findViewById(R.id.audio_time);
        recordDialog.setContentView(recordView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Any dismissal stops the recorder, whether from finger up or from discardAudio. That is
        // what ends a recording.
        recordDialog.setOnDismissListener(dismissListener);
        recordDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        
        // Fills the names shown by showGradeDialog, keeping the same indexes as grades.
        for (int i=0; i<grades.size(); i++)
        	gradeNames[i] = grades.get(i).getName();
	}

	private final void initDialogs() {
		// Kept as a builder and shown by UploadCallback on failure. Its positive button calls
		// submit again, which resumes at the first attachment not yet uploaded.
		uploadFailDialog = new AlertDialog.Builder(this);
		uploadFailDialog.setMessage("文件上传失败，是否重新上传？");
		uploadFailDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submit();
					}
				});
		uploadFailDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		uploadFailDialog.create();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			AskQuestionActivity.this.finish();
		case R.id.grade:
			showGradeDialog();
			break;
		case R.id.radio_subject:
			intent.setClass(this, AskSubjectActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.radio_takephoto:
			// Counts pictures by removing audio entries from the total. For example, 3 pictures
			// and 1 audio give 4 - 1 = 3, so one more picture is allowed.
			int picNum = attachments.size();
			for (Attachment attachment : attachments) {
				if (attachment.audio != null)
					picNum--;
			}
			if (picNum >= 4) {
				Toast.makeText(this, "最多只能添加4张图片", Toast.LENGTH_SHORT).show();
			} 
			else {
				pendingAction = ACTION_TAKE_PHOTO;
				// No row is involved when adding, so the listener gets null; only the
				// ACTION_TAKE_PHOTO branches run, and they do not read the attachment.
				popupMenu = new TakePhotoPopupWindow(this, new PhotoMenuListener(null), "拍照", "从相册选择");
				popupMenu.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	private final void showGradeDialog() {
		// selectedGradeIndex is only changed when an item is tapped. Closing the dialog another
		// way keeps the previous choice, or -1.
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(gradeNames, selectedGradeIndex,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				gradeButton.setText(gradeNames[which]);
				selectedGradeIndex = which;
			}
		})
		.show();
	}
	
	/**
	 * after get result from camera or picture
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 0 with resultCode RESULT_SUBJECT is the subject picker returning subjectSid
		// and the subject name.
		if(requestCode==0 &&resultCode==AskSubjectActivity.RESULT_SUBJECT){
			subjectSid = data.getStringExtra("subjectSid");
			subjectText.setText(data.getStringExtra("subjectName"));
		}
		
		// Gallery and camera results both end in bindView with the REQUEST_CAMERA tag, so both
		// become picture entries.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == REQUEST_PICK_PHOTO) {
				Bitmap bitmap = null;
				FileOutputStream out = null;
				try {
					Uri originalUri = data.getData();
					// Resolves the gallery Uri to a file path, then decodes it scaled to fit
					// 480x800.
					picFile = new File(ImageUtils.getPicPath(originalUri, this));
					bitmap = ImageUtils.compressBitmap(picFile, 480, 800);
					// The scaled bitmap is written as a new JPEG in the picture cache, so the
					// upload uses the smaller copy and not the original.
					picFile = createImageFile();
					out = new FileOutputStream(picFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					// The label is the size in whole KB; for example, 153600 bytes gives "150k".
					this.bindView(bitmap, picFile.length() / 1024 + "k", picFile, REQUEST_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null)
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			} 
			else if (requestCode == REQUEST_CAMERA) {
				Bitmap bitmap = null;
				FileOutputStream out = null;
				try {
					File savedFile = null;
					// cameraFile was set when the camera intent was sent with EXTRA_OUTPUT. If the
					// camera app wrote there, that full-size file is used.
					if (cameraFile != null && cameraFile.exists()) {
						// Scales the photo so its larger side is at most 800 before re-encoding.
						bitmap = ImageUtils.zoomFileBitmapToMaxSize(cameraFile.getAbsolutePath(), 800);
						savedFile = createImageFile();
						out = new FileOutputStream(savedFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						// createImageFile also set picFile to savedFile, so this length is that of
						// the JPEG just written.
						this.bindView(bitmap, picFile.length() / 1024 + "k", savedFile, REQUEST_CAMERA);
						
					} 
					else {
						Uri originalUri = data.getData();
						// Without a file or a Uri, the result holds only the small bitmap in the
						// "data" extra.
						if (originalUri == null) {
							bitmap = (Bitmap) data.getExtras().get("data");
							// Shrinks to fit 800x480 only when a side is too big; smaller bitmaps
							// are kept as they are.
							if (bitmap.getHeight() > 800 || bitmap.getWidth() > 480)
								bitmap = ImageUtils.zoomBitmapByFitCenter(bitmap, 800, 480);
							
							savedFile = createImageFile();
							out = new FileOutputStream(savedFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							this.bindView(bitmap, picFile.length() / 1024 + "k", savedFile, REQUEST_CAMERA);
						} 
						else {
							// A camera result that returns a Uri is handled like a gallery pick.
							picFile = new File(ImageUtils.getPicPath(originalUri, this));
							bitmap = ImageUtils.compressBitmap(picFile, 480, 800);
							picFile = createImageFile();
							out = new FileOutputStream(picFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							this.bindView(bitmap, picFile.length() / 1024 + "k", picFile, REQUEST_CAMERA);
						}
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null)
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				
			}
		}
	}

	/**
	 * Adds an attachment entry (audio or picture) to the extras list.
	 */
	public void bindView(Bitmap bitmap, String label, File file,
			int tag) {
		// 1.设置视图
		View view = ViewHierarchyUtils.computeLayout(
				AskQuestionActivity.this, R.layout.question_extras_part);
		LinearLayout extrasRow = (LinearLayout) view
				.findViewById(R.id.question_extras);
		// imageView and textView are fields, so they always point at the last row added;
		// UploadCallback finds its own label through the attachment's view instead.
		imageView = (ImageView) view.findViewById(R.id.image_view);
		textView = (TextView) view.findViewById(R.id.text);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		textView.setText(label);

		// Rows are appended, so the list on screen follows the order of attachments.
		extrasContainer.addView(view);
		// The hint is hidden once the first entry exists. Removing entries does not show it again.
		hintText.setVisibility(View.GONE);

		// 2.设置数据
		Attachment attachment = new Attachment();
		attachment.file = file;
		attachment.view = view;
		// The tag picks the attachment kind, not its source: REQUEST_PICK_PHOTO makes an audio
		// entry and REQUEST_CAMERA a picture entry. Gallery and camera results both pass
		// REQUEST_CAMERA, and only the recorder passes REQUEST_PICK_PHOTO, so each entry has
		// exactly one of audio and picture set.
		switch (tag) {
		case REQUEST_PICK_PHOTO:
			attachment.audio = new AudioAttachment();
			break;
		case REQUEST_CAMERA:
			attachment.picture = new PictureAttachment();
			break;
		default:
			break;
		}

		// The row's click listener gets this same Attachment, so delete and preview act on the
		// entry shown.
		attachments.add(attachment);
		extrasRow
				.setOnClickListener(new AttachmentClickListener(attachment));
	}

	private File createImageFile() {
		File cacheDir = FileUtils.getPicCacheFile(this);
		// The file name is the current time to the second plus ".jpg", so calls within the same
		// second produce the same name.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = formatDate.format(new Date());
		String fileName = timestamp + ".jpg";
		picFile = new File(cacheDir, fileName);
		return picFile;
	}

	/**
	 * Handles both buttons of TakePhotoPopupWindow. The first button means delete or take a photo
	 * and the second means play, view or pick, depending on pendingAction.
	 */
	private final class PhotoMenuListener implements View.OnClickListener {
		
		private Attachment attachment;
		
		public PhotoMenuListener(Attachment attachment) {
			this.attachment = attachment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				switch (pendingAction) {
				// Deleting audio first stops playback, then removes the file, the list entry and
				// its row.
				case REQUEST_PICK_PHOTO: 
					audioPlayer.stop();
					attachment.file.delete();
					attachments.remove(attachment);
					extrasContainer.removeView(attachment.view);
					break;
				case REQUEST_CAMERA:
					attachment.file.delete();
					attachments.remove(attachment);
					AskQuestionActivity.this.extrasContainer.removeView(attachment.view);
					break;
				// Creates the output file before the intent so onActivityResult can find the
				// full-size photo in cameraFile.
				case ACTION_TAKE_PHOTO: 
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraFile = createImageFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(intent, REQUEST_CAMERA);
					break;
				default:
					break;
				}
				break;
			case R.id.btn_pick_photo:
				switch (pendingAction) {
				case REQUEST_PICK_PHOTO:
					File audioFile = null;
					// Plays the last audio entry in the list. The loop variable hides the
					// listener's own attachment field, which is read again through this.attachment
					// below.
					for (Attachment attachment : attachments) {
						if (attachment.audio != null)
							audioFile = attachment.file;
					}
					if (audioFile != null && audioFile.exists()) {
						audioPlayer.play(audioFile);
						// Any animator still running is stopped before a new one is started on
						// this row's icon.
						ImageView img = (ImageView) this.attachment.view.findViewById(R.id.image_view);
						if (audioAnimator != null) {
							audioAnimator.exit();
						}
						audioAnimator = new AudioAnimator(img);
						audioAnimator.start();
					}
					break;
				case REQUEST_CAMERA:
					// Shows the picture in ImageGalleryActivity as a single-item array.
					if (attachment.picture != null) {
						Intent intent = new Intent();
						String url = FileUtils.getPicFilePath(attachment.file);
						intent.putExtra(ImageGalleryActivity.EXTRA_IMAGES, new String[] { url });
						intent.setClass(AskQuestionActivity.this, ImageGalleryActivity.class);
						startActivity(intent);
					}
					break;
				case ACTION_TAKE_PHOTO:
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUEST_PICK_PHOTO);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Closes the popup after every button, whichever branch ran.
			popupMenu.dismiss();
		}
		
	}
	
	private final class AttachmentClickListener implements View.OnClickListener {
	
		private Attachment attachment;
	
		public AttachmentClickListener(Attachment attachment) {
			this.attachment = attachment;
		}
		
		@Override
		public void onClick(View v) {
			// An entry with audio gets delete or play; a picture entry gets delete or view large.
			if (attachment.audio != null) {
				pendingAction = REQUEST_PICK_PHOTO;
				popupMenu = new TakePhotoPopupWindow(AskQuestionActivity.this, new PhotoMenuListener(attachment), "删除", "播放音频");
				popupMenu.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
			}
			else if (attachment.picture != null) {
				pendingAction = REQUEST_CAMERA;
				popupMenu = new TakePhotoPopupWindow(AskQuestionActivity.this, new PhotoMenuListener(attachment), "删除", "查看大图");
				popupMenu.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * click event of audio image view and start recording
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the audio button is handled. The event is reported as consumed in every case.
		if (v.getId() == audioLayout.getId()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				File audioFile = null;
				for (Attachment attachment : attachments) {
					if (attachment.audio != null)
						audioFile = attachment.file;
				}
				// Only one recording is allowed at a time; the check looks for any audio entry
				// whose file is still on disk.
				if (audioFile != null && audioFile.exists()) {
					Toast.makeText(this, "最多只能添加1个声音", Toast.LENGTH_SHORT).show();
				} 
				else {
					// Repeated ACTION_DOWN events while the dialog is showing do not start a
					// second recorder.
					if (!recordDialog.isShowing()) {
						recordSeconds = 0;
						showRecordDialog();
					}
				}
				break;
			// Releasing the button dismisses the dialog, which stops the recorder through
			// dismissListener; onRecordStop then adds the audio row.
			case MotionEvent.ACTION_UP:
				hideRecordDialog();
				break;
	
			// A cancelled gesture dismisses the dialog and deletes the last audio entry.
			case MotionEvent.ACTION_CANCEL:
				discardAudio();
				break;
			}
			return true;
		}
		return true;
	}
	
	public void onBack(View view) {
		// Leaves at once when nothing was entered; otherwise asks for confirmation before
		// discarding the input.
		if ("".equals(titleEdit.getText().toString())
				&& "".equals(contentEdit.getText().toString())
				&& attachments.isEmpty()) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("信息已被编辑，退出将不保存现有数据，是否确定退出？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	public void onFinish(View view) {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// At least one of the content text or an attachment is required; the title alone is not
		// enough.
		if (TextUtils.isEmpty(content) && attachments.isEmpty()) {
			Toast.makeText(this, "问题描述、图片和声音至少有一项!",Toast.LENGTH_SHORT).show();
			return;
		}
		
		// For a new question from a student, the subject text still showing "选择科目" means no
		// subject was picked. The dialog can open the picker again.
		if (post == null && "选择科目".equals(subjectText.getText()) && !isTeacher) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);               
			builder.setMessage("请选择科目再提交！");
			builder.setPositiveButton("选择科目",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent=new Intent();
        			intent.setClass(AskQuestionActivity.this, AskSubjectActivity.class);
        			startActivityForResult(intent, 0);
                }
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
           	    @Override
                public void onClick(DialogInterface dialog, int which) {   
           	        dialog.dismiss();             
           	    }  
           	});

            builder.create().show();
            return;
		}
        
		// A new question needs a grade from the user's profile or from the dialog. The dialog is
		// opened for the user while the submit stops here.
		if (post == null && app.getCurrentUser().getGrade() == null 
		&& -1 == this.selectedGradeIndex) {
			showGradeDialog();
			Toast.makeText(this, "请选择年级!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Closes the keyboard before the progress dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Starts the progress count from zero for this submit; retries through uploadFailDialog
		// keep the count.
		uploadedCount = 0;
		submit();
	}
	
	private final void showProgress(String msg) {
		// Updates the message of a dialog already showing, so the steps of one submit share one
		// dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(msg);
		}
		else {
			progressDialog = ProgressDialog.show(this, null, msg);
		}
	}

	public synchronized void submit() {
		// Starts only the first attachment not yet uploaded and returns. Its callback marks it
		// uploaded and calls submit again, so files go up one after another in list order.
		for (Attachment attachment : attachments) {
			if (!attachment.uploaded) {
				if (attachment.picture != null) {
					ApiProxy.getProxy(UploadService.class).upload(1, attachment.file, null, null, new UploadCallback(attachment));
				}
				else {
					ApiProxy.getProxy(UploadService.class).upload(1, null, attachment.file, recordSeconds, new UploadCallback(attachment));
				}
				// Leaves without sending the text; the chain continues from the upload callback.
				return;
			}
		}
		
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		
		// An empty title of a new question is built from the grade name, the subject text and
		// "问题". When the user has no grade, selectedGradeIndex must be valid here; onFinish
		// requires a pick for new questions. An answer sends no title.
		if (TextUtils.isEmpty(title) && post == null) {
			if (app.getCurrentUser().getGrade()==null)
				title = gradeNames[selectedGradeIndex] + subjectText.getText().toString() + "问题";
			else 
				title = app.getCurrentUser().getGrade().getName() + subjectText.getText().toString() + "问题";
		}
		// Reached only when every attachment is uploaded, so each AudioAttachment and
		// PictureAttachment already has its server uid.
		TaskExecutor.submit(new SubmitTask(title, content));
		showProgress("提交中...");
	}

	/**
	 * callback of uploading one attachment; shows the upload progress on its label
	 */
	private final class UploadCallback extends RequestCallBack<String> {
		
		private TextView statusText;
		
		private Attachment attachment;

		public UploadCallback(Attachment attachment) {
 			this.attachment = attachment;
			statusText = (TextView) this.attachment.view.findViewById(R.id.text);
		}

		@Override
		public void onStart() {
			// Shows how many files are done out of the total; for example, the second of three
			// files shows "(1/3)".
			String msg = "上传文件中(" + uploadedCount + "/" + attachments.size() + ")";
			System.out.println("fileSuccess1: "+msg);
			showProgress(msg);
			super.onStart();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The failure shows "失败" on the row and offers a retry through uploadFailDialog.
			progressDialog.dismiss();
			statusText.setText("失败");
			uploadFailDialog.show();
			error.printStackTrace();
		}

		@Override
		public void onSuccess(ResponseInfo<String> rspInfo) {
			uploadedCount++;
			System.out.println("fileSuccess2: "+uploadedCount);
			
			Type type = new TypeReference<ProtocolData<MediaFile>>(){}.getType();
			// The body is parsed as ProtocolData of MediaFile; code 0 means the server accepted
			// the file.
			uploadResponse = JSON.parseObject(rspInfo.result, type);
			if (uploadResponse != null && uploadResponse.getCode() == 0) {
				statusText.setText("已上传");
				// An audio uid fills the audio entry with the uid and recordSeconds, then
				// continues the chain.
				if (uploadResponse.getData() != null && uploadResponse.getData().getAudioUid() != null) {
					attachment.audio.setAudioUid(Integer.parseInt(uploadResponse.getData().getAudioUid()));
					attachment.audio.setSeconds(recordSeconds);
					attachment.uploaded = true;
					submit();
				}
				// An image uid fills the picture entry with the image and thumbnail uids, then
				// continues the chain.
				if (uploadResponse.getData() != null && uploadResponse.getData().getImgUid() != null) {
					attachment.picture.setImgUid(Integer.parseInt(uploadResponse.getData().getImgUid()));
					attachment.picture.setThumbnailUid(Integer.parseInt(uploadResponse.getData().getThumbnailUid()));
					attachment.uploaded = true;
					submit();
				}
				if (!attachment.uploaded) { // no uid of its kind: the upload failed
					progressDialog.dismiss();
					statusText.setText("失败");
					uploadFailDialog.show();
				}
			} else {
				// A refusal (e.g. -2, the session is gone) ends the upload with the server's message.
				progressDialog.dismiss();
				ProtocolData.validate(uploadResponse);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Percentage of bytes sent; for example, 512 of 2048 shows "25%".
			statusText.setText((int) ((float) current / total * 100) + "%");
		}

		@Override
		public void onStopped() {
			// A stopped request closes the progress dialog without showing the retry dialog.
			progressDialog.dismiss();
			super.onStopped();
		}

	}

	class SubmitTask implements Runnable {

		private String title;
		
		private String content;

		public SubmitTask(String title, String content) {
			this.content = content;
			this.title = title;
		}

		@Override
		public synchronized void run() {
			ProtocolData<Object> response;
			// Splits the attachments into the two lists the question API takes; an entry goes into
			// whichever list matches the part it has.
			List<PictureAttachment> pics = new ArrayList<PictureAttachment>();
			List<AudioAttachment> audios = new ArrayList<AudioAttachment>();
			for (Attachment attachment : attachments) {
				if (attachment.audio != null)
					audios.add(attachment.audio);
				if (attachment.picture != null)
					pics.add(attachment.picture);
			}
			
			// Teachers send an answer to the question's uid with no title or subject. Others send
			// a new question with the subject sid and the picked grade's sid, or null when no
			// grade was picked.
			if (isTeacher) {
				response = ApiProxy.getProxy(QuestionApi.class).answer(post.getUid(), pics, audios, content);
			}
			else {
				response = ApiProxy.getProxy(QuestionApi.class).submit(pics, audios, title, content, subjectSid, 
						-1 == selectedGradeIndex ?null: grades.get(selectedGradeIndex).getSid());
			}
			try {
				// The result is posted to uiHandler so the dialog and finish run on the UI thread.
				// setResult(RESULT_REFRESH) tells the caller the question was sent.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (ProtocolData.validate(response)) {
							AskQuestionActivity.this.setResult(AnswerFragment.RESULT_REFRESH);
							AskQuestionActivity.this.finish();
						}
					}
				});
			}
			catch (Exception e) {
				AskQuestionActivity.this.finish();
			}
		}
	}
	
	
	/**
	 * audio recording dialog show when user do tap event on audio image view
	 */
	private void showRecordDialog() {
		// The recorder starts before the dialog is shown, and dismissing the dialog stops it.
		setupRecorder();
		recordDialog.show();

	}

	/**
	 * hide audio recording dialog when user do tap event on audio image view
	 */
	private void hideRecordDialog() {
		recordDialog.dismiss();
	}
	
	private void setupRecorder() {
		// When RecordConfig reports a sample rate of 0, its AudioRecord is released before a new
		// AudioRecorder is built.
		if (RecordConfig.getSampleRate() == 0)
			RecordConfig.getInstance().getAudioRecord().release();
		
		recorder = new AudioRecorder(
				RecordConfig.getSampleRate(),
				RecordConfig.getChannelConfiguration(), 
				RecordFormats.get(RecordConfig.getAudioFormat()), 
				this,
				new RecordListener() {
					// Set on start and again on stop, so onRecordTooShort can delete the file of
					// the recording that was too short.
					private File currentFile;
	
					@Override
					public void onRecordError(Exception e) {
						Toast.makeText(AskQuestionActivity.this, "录音错误:".concat(e.toString()), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onRecordTooShort() {
						Toast.makeText(AskQuestionActivity.this, "录音时间太短！请重新录过！", Toast.LENGTH_SHORT).show();
						currentFile.delete();
					}
					
					@Override
					public void onRecordStop(File recordFile, long duration) {
						// Whole seconds from the recorder's millisecond duration; for example,
						// 3999 ms gives 3. The audio row is then added with a label such as 3".
						recordSeconds = (int) (duration / 1000);
						currentFile = recordFile;
						
						bindView(null, recordSeconds + "\"", currentFile, REQUEST_PICK_PHOTO);
					}
					
					@Override
					public void onRecordStart(File recordFile) {
						currentFile = recordFile;
					}
					
					@Override
					public void onRecordPrepare() {
					}
					
					@Override
					public void onRecording(int maxAmp, long startTime, long duration) {
						// The elapsed milliseconds are divided with integer division; for example,
						// 4500 ms shows 4 seconds.
						recordSeconds = (int) (duration - startTime)/1000;
						audioTimeText.setText("已录制 " + recordSeconds + " 秒");
						
						int levelIndex;
			            // Maps amplitude to the four level icons; for example, maxAmp 60 falls
			            // below 75 and shows level 2.
			            if (maxAmp < 25) {
			                levelIndex = 0;
			            }
			            else if (maxAmp < 50) {
			                levelIndex = 1;
			            }
			            else if (maxAmp < 75) {
			                levelIndex = 2;
			            }
			            else {
			                levelIndex = 3;
			            }
			            audioLevelImage.setImageResource(AUDIO_LEVEL_ICONS[levelIndex]);
					}
				});
		recorder.startRecording();
	}
	/**
	 * Does nothing before the first recording, when recorder is still null.
	 */
	private void stopRecorder() {
		if (recorder != null) {
			recorder.stopRecording();
		}
	}

	/**
	 * 废弃本段录音
	 */
	private void discardAudio() {
		recordDialog.dismiss();
		
		// Deletes the last audio entry in the list with its file, so a new recording is allowed.
		Attachment audio = null;
		for (Attachment attachment : attachments) {
			if (attachment.audio != null)
				audio = attachment;
		}
		if (audio != null) {
			audio.file.delete();
			attachments.remove(audio);
			extrasContainer.removeView(audio.view);
		}
	}
	
	/**
	 * Stops the recorder whenever the record dialog closes, whatever the cause.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecorder();
		}
	};
	
	private AudioRecorder recorder;

	/**
	 * One entry in the extras list: its row view, the local file, either an audio or a picture
	 * part, and whether the upload succeeded.
	 */
	private final class Attachment {
		View view;
		File file;
		AudioAttachment audio;
		PictureAttachment picture;
		boolean uploaded = false;
	}
	
	/**
	 * Thread that cycles the audio row's icon through AUDIO_ICONS every 200 ms during playback.
	 */
	private class AudioAnimator extends Thread {
		
		private ImageView imageView;
		
		private boolean running = true;
		
		private int frame = 0;
		
		private int elapsed = 0;
		
		public AudioAnimator(ImageView img) {
			this.imageView = img;
		}
		
		public void exit() {
			running = false;
		}
		
		@Override
		public void run() {
			// Runs until exit() is called: in the player's onCompletion or onStop, or when another
			// playback starts.
			// Views are not touched from this thread; each tick sends message 6 to uiHandler
			// instead.
			while (running) {
				try {
					sleep(200);
					elapsed += 200;
					// Frames run 0, 1, 2 and wrap. Once the elapsed time reaches one second less
					// than the recording, the frame stays at 0; for example, with recordSeconds 3,
					// from 2000 ms on only icon 0 is sent.
					if (elapsed >= ((recordSeconds -1) * 1000)) {
						frame = 0;
					}
					else {
						if (frame > 2) frame = 0;
					}
					
					Message msg = new Message();
					msg.obj = imageView;
					// Sends the current frame and then advances it, so the check above sees 3
					// after frame 2 and wraps to 0.
					msg.arg1 = frame++;
					msg.what = 6;
					uiHandler.sendMessage(msg);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
