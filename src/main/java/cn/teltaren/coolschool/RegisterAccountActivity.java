/*
 * Runs the first step of sign-up, which gathers a phone number, password, user type and, for
 * students, a grade, then asks the server for a verification code. Grades load on a worker thread
 * through GradeLoader into handler while a progress dialog is up. The grade picker does nothing
 * until they arrive, and a failed load closes the screen. onNext validates every field, requests
 * the code through TaskExecutor and, on success, opens RegisterAccountNextActivity with the
 * entered values under request 101; that screen's result is passed on to this activity's caller.
 */
package cn.teltaren.coolschool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.task.GradeLoader;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.KeyboardHider;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

import java.util.List;

public class RegisterAccountActivity extends BaseActivity implements OnClickListener{
	
	private EditText phoneInput;
	
	private EditText passwordInput;
	
	private TextView typeView;
	
	private TextView gradeView;
	
	private RelativeLayout gradeLayout;
	
	private String[] gradeNames;
	
	private String[] typeNames;
	
	private ProtocolData<List<Grade>> gradeResponse;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Index of the chosen entry in typeNames, or -1 for none; it is passed to the picker as the
	 * checked item, and -1 checks nothing.
	 */
	private int typeIndex=-1;
	
	/**
	 * Index into both gradeNames and the grade data, which share the same order; it stays -1 until
	 * a grade is picked, and onNext turns that into a null gradeSid.
	 */
	private int gradeIndex=-1;
	
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The dialog from initViews is already showing before the loader thread starts, so any
			// message can dismiss it.
			progressDialog.dismiss();
			if(msg.what==LoginActivity.MSG_GRADES){
				gradeResponse=(ProtocolData<List<Grade>>) msg.obj;
				if(gradeResponse!=null&&gradeResponse.getCode()==0){
					// gradeNames mirrors the data list one to one, so a picked index maps back to
					// its Grade in onNext.
					gradeNames=new String[gradeResponse.getData().size()];
					for(int i=0;i<gradeResponse.getData().size();i++){
						gradeNames[i]=gradeResponse.getData().get(i).getName();
					}
				}else{
					Toast.makeText(RegisterAccountActivity.this, "获取年级信息失败！", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_register_account));
		initViews();
		new Thread(new GradeLoader(handler)).start();
		new KeyboardHider(this);
	}
	
	private void initViews(){
		phoneInput=(EditText) findViewById(R.id.phone);
		passwordInput=(EditText) findViewById(R.id.psw);
		typeView=(TextView) findViewById(R.id.type);
		gradeView=(TextView) findViewById(R.id.grade);
		gradeLayout=(RelativeLayout) findViewById(R.id.grade_layout);
		typeView.setOnClickListener(this);
		gradeView.setOnClickListener(this);
		progressDialog=ProgressDialog.show(this, "", "获取数据中...");
		progressDialog.setCancelable(true);
	}
	
	public void onBack(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			typeNames=getResources().getStringArray(R.array.types);
			new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(typeNames, typeIndex, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							typeIndex=which;
							typeView.setText(typeNames[which]);
							typeView.setTextColor(Color.BLACK);
							typeView.setError(null);
							// Only the student type shows the grade row; other types hide it but
							// keep gradeIndex, so a grade picked earlier is still sent.
							if("学生".equals(typeNames[which])){
								gradeLayout.setVisibility(View.VISIBLE);
							}else{
								gradeLayout.setVisibility(View.INVISIBLE);
							}
						}
					}).show().setCanceledOnTouchOutside(true);
			break;
		case R.id.grade:
			// Taps before the grades have loaded do nothing.
			if(gradeNames!=null){
				new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(gradeNames, gradeIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								gradeIndex=which;
								gradeView.setError(null);
								gradeView.setText(gradeNames[which]);
								gradeView.setTextColor(Color.BLACK);
							}
						}).show().setCanceledOnTouchOutside(true);
			}
			break;

		default:
			break;
		}
	}
	
	public void onNext(View view){
		final String phone=phoneInput.getText().toString();
		final String psw=passwordInput.getText().toString();
		final String type=typeView.getText().toString();
		// Computed before validation; gradeIndex only leaves -1 through the grade picker, which
		// needs gradeResponse to be loaded.
		String gradeSid=-1==gradeIndex?null:gradeResponse.getData().get(gradeIndex).getSid();
		// Every check runs even after a failure, so each bad field shows its error and focus ends
		// on the last failing one; for example, an empty phone and a five-character password mark
		// both fields and focus the password.
		boolean isValidatePass=true;
		//校验手机号码
		if(TextUtils.isEmpty(phone)){
			phoneInput.setError("请输入");
			phoneInput.requestFocus();
			isValidatePass=false;
		}else{
			if(!User.isMobileNumber(phone)){
				phoneInput.setError("手机号码不合法");
				phoneInput.requestFocus();
				isValidatePass=false;
			}
		}
		//校验密码
		if(TextUtils.isEmpty(psw)){
			passwordInput.setError("请输入");
			passwordInput.requestFocus();
			isValidatePass=false;
		}else{
    		if(psw.contains(" ")){
    			passwordInput.setError("不能出现空格");
				passwordInput.requestFocus();
				isValidatePass=false;
			}else 
			if(psw.length()<6||psw.length()>18){
				passwordInput.setError("要在6-18位之间");
				passwordInput.requestFocus();
				isValidatePass=false;
			}
		}	
		//校验用户类型
		if("".equals(type)||"未选择".equals(type)){
			typeView.setError("请选择");
			typeView.requestFocus();
			isValidatePass=false;
		}
		if("学生".equals(type)){
			if(gradeSid==null){
				gradeView.setError("请选择");
				gradeView.requestFocus();
				isValidatePass=false;
			}
		}
		
		
		if(isValidatePass){
			progressDialog=ProgressDialog.show(this, "", "正在发送验证码,请稍后...");
			// The code request runs on a TaskExecutor thread, and its result is handled back on
			// the UI thread, where a null result shows a generic failure toast.
			TaskExecutor.submit(new Runnable() {
				
				@Override
				public void run() {
					int codeType=2;
					final ProtocolData<Integer> result=ApiProxy.getProxy(AuthApi.class).authCode(phone, codeType);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
							if(result==null){
								Toast.makeText(RegisterAccountActivity.this, "发送失败", Toast.LENGTH_LONG).show();
							}else{
								// Code 0 moves on to the next step, carrying the phone, password,
								// type text and gradeSid, which is null when no grade was picked;
								// a server message, if present, replaces the default toast text.
								if(result.getCode()==0){
									String resultMsg="发送成功";
									if(!TextUtils.isEmpty(result.getMessage())){
										resultMsg=result.getMessage();
									}
									Toast.makeText(RegisterAccountActivity.this, resultMsg, Toast.LENGTH_LONG).show();
									Intent intent=new Intent();
									intent.setClass(RegisterAccountActivity.this, RegisterAccountNextActivity.class);
									intent.putExtra("phone", phone);
									intent.putExtra("psw", psw);
									intent.putExtra("type", type);
									intent.putExtra("gradeSid", gradeSid);
									startActivityForResult(intent, 101);
								}else{
									String resultMsg="发送失败";
									if(!TextUtils.isEmpty(result.getMessage())){
										resultMsg=result.getMessage();
									}
									Toast.makeText(RegisterAccountActivity.this, resultMsg, Toast.LENGTH_LONG).show();
								}
								
							}
						
						}
					});
				}
			});
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever RegisterAccountNextActivity returns is handed to this screen's caller and this
		// screen closes; other request codes are ignored.
		if(101==requestCode){
			setResult(resultCode);
			finish();
		}
		
	}
	
}
