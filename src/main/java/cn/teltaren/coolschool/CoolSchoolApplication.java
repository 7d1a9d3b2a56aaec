/*
 * Holds app-wide state as a singleton: the logged-in user, the full subject list and the grade
 * list. Each setter keeps the value in memory and persists it through GlobalSettings. Each getter
 * falls back to GlobalSettings when its field is null, so the data survives a process restart. The
 * question, video and exam getters filter the full subject list into new lists on every call. The
 * inherited activity list is wrapped so other threads can read it through getActivityList.
 */
package cn.teltaren.coolschool;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.teltaren.coolschool.conf.GlobalSettings;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用入口：单例，缓存登录用户、科目和年级（内存 + GlobalSettings 持久化，进程重启后可恢复）
 */
public class CoolSchoolApplication extends BaseApplication {

	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	private static CoolSchoolApplication instance;

	private User user;

	/**
	 * 全部科目；提问、视频、考试三个页签各取其子集
	 */
	private List<Subject> subjects;

	private List<Grade> grades;

	{
		// ProtocolData.validate 在工作线程读取活动列表，UI 线程同时增删
		activities = Collections.synchronizedList(activities);
	}

	public static CoolSchoolApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// 许多组件在字段初始化时读取 getInstance()，须在其创建之前赋值
		instance = this;
		super.onCreate();
		// 字段初始化时会读取 ViewHierarchyUtils.getScale()，须先按屏幕宽度算出比例
		ViewHierarchyUtils.init(this);
	}

	/**
	 * 当前登录用户；内存中没有时（如进程被回收后）从 GlobalSettings 恢复
	 */
	public synchronized User getCurrentUser() {
		if (user == null) {
			// When nothing is stored either, null is returned, and the next call tries
			// GlobalSettings again.
			user = GlobalSettings.readLoginUser(this);
		}
		return user;
	}

	public synchronized void setUser(User user) {
		this.user = user;
		GlobalSettings.writeLoginUser(user, this);
	}

	public synchronized void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
		GlobalSettings.writeSubjects(subjects, this);
	}

	/**
	 * 全部科目，不为 null
	 */
	public synchronized List<Subject> getSubjects() {
		if (subjects == null) {
			subjects = GlobalSettings.readSubjects(this);
		}
		// When nothing is stored, the cached field stays null and a new empty list is returned
		// each time, so the stored data is read again on the next call.
		return subjects == null ? new ArrayList<Subject>() : subjects;
	}

	/**
	 * 可提问的科目
	 */
	public List<Subject> getQuestionSubjects() {
		// Not synchronized itself; getSubjects is, and the result is a new list, so callers may
		// change it without touching the cache.
		List<Subject> result = new ArrayList<Subject>();
		for (Subject subject : getSubjects()) {
			if (subject.isForQuestion())
				result.add(subject);
		}
		return result;
	}

	/**
	 * 有视频课程的科目
	 */
	public List<Subject> getVideoSubjects() {
		List<Subject> result = new ArrayList<Subject>();
		for (Subject subject : getSubjects()) {
			if (subject.isForVideo())
				result.add(subject);
		}
		return result;
	}

	/**
	 * 有模拟考试的科目
	 */
	public List<Subject> getExamSubjects() {
		List<Subject> result = new ArrayList<Subject>();
		for (Subject subject : getSubjects()) {
			if (subject.isForExam())
				result.add(subject);
		}
		return result;
	}

	public synchronized void setGrades(List<Grade> grades) {
		this.grades = grades;
		GlobalSettings.writeGrades(grades, this);
	}

	/**
	 * 全部年级，不为 null
	 */
	public synchronized List<Grade> getGrades() {
		if (grades == null) {
			grades = GlobalSettings.readGrades(this);
		}
		return grades == null ? new ArrayList<Grade>() : grades;
	}

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data
	 */
	public Object getMeta(String key) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
				PackageManager.GET_META_DATA);
		// Null when the manifest declares no meta-data at all or no entry for key.
		return info.metaData == null ? null : info.metaData.get(key);
	}

	/**
	 * 已登记活动的副本（按打开顺序），可在任意线程读取
	 */
	public List<Activity> getActivityList() {
		synchronized (activities) {
			// The copy is taken under the list's own lock, as Collections.synchronizedList
			// requires for iteration, so callers can iterate it without locking.
			return new ArrayList<Activity>(activities);
		}
	}
}
