/*
 * Implements annotated API interfaces as HTTP calls through a dynamic proxy. getProxy wraps an
 * interface around one shared handler. For each call, invoke collects request parameters from
 * @Param arguments, or from @Param fields of object arguments, into a map. It then picks a
 * timestamp and sends a POST, GET or upload through a new RestClient to the annotated path plus
 * ".json". A request exception is printed and shown as a toast, and the call returns null.
 */
package com.quarivio.http.proxy;

import cn.teltaren.coolschool.CoolSchoolApplication;

import com.quarivio.http.client.RestClient;
import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Post;
import com.quarivio.http.api.annotation.Timestamp;
import com.quarivio.http.api.annotation.Upload;
import com.quarivio.util.HashUtils;
import com.quarivio.util.ReflectUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单rest api动态代理
 * 
 */
public class ApiProxy implements InvocationHandler {

	public static final String JSON_SUFFIX = ".json";
	/**
	 * One handler serves every proxy; invoke keeps all per-call data in locals, so calls share no
	 * state.
	 */
	private static ApiProxy handler = new ApiProxy();

	/**
	 * clz must be an interface, or Proxy.newProxyInstance throws IllegalArgumentException.
	 */
	public static <T> T getProxy(Class<T> clz) {
		return (T) Proxy.newProxyInstance(clz.getClassLoader(),
				new Class<?>[] { clz }, handler);
	}

	/**
	 * 进行动态代理对方法的拦截和业务逻辑的处理
	 * */
	@Override
	public Object invoke(final Object proxy, final Method method,
			final Object[] args) throws Throwable {
		Post post = method.getAnnotation(Post.class);
		Get get = method.getAnnotation(Get.class);
		Upload upload = method.getAnnotation(Upload.class);
		long timestamp = -1l;
		Map<String, Object> requestParams = new HashMap<String, Object>();
		// 解析参数注解
		if (args != null && args.length > 0) {
			Annotation[][] annotations = method.getParameterAnnotations();
			// 查找时间戳,如果有多个时间戳， 则抛出错误
			for (int i = 0; i < args.length; i++) {
				for (Annotation a : annotations[i]) {
					if (a instanceof Timestamp) {
						if (-1l != timestamp) {
							throw new IllegalArgumentException("有多个"
									+ Timestamp.class.getName());
						}
						timestamp = (Long) args[i];
					}
				}
			}

			for (int i = 0; i < args.length; i++) {
				if (args[i] != null) {
					// Basic values, File, List and Map use the @Param on the argument itself; any
					// other object is flattened into its @Param-annotated fields. Null arguments
					// and null field values are skipped, and a repeated key overwrites the earlier
					// value in the map.
					if (isSimpleParam(args[i])) {
						for (Annotation a : annotations[i]) {
							if (a instanceof Param) {
								if (args[i] != null) {
									addParam((Param) a, args[i], requestParams);
								}
								// Only the first @Param on an argument is used.
								break;
							}
						}
					} else {
						List<Field> fields = ReflectUtils.getFields(args[i]
								.getClass());
						for (Field field : fields) {
							Param param = field.getAnnotation(Param.class);
							if (param != null) {
								field.setAccessible(true);// 对于private或protected需要设置
								Object fieldValue = field.get(args[i]);
								if (fieldValue != null) {
									addParam(param, fieldValue, requestParams);
								}
							}
						}
					}
				}
			}
		}

		// With no @Timestamp argument, the current time in milliseconds is used.
		if (-1l == timestamp) {
			timestamp = System.currentTimeMillis();
		}

		Type type = method.getGenericReturnType();
		RestClient restClient = new RestClient();
		restClient.setType(type);
		try{
			// Annotations are checked in the order Post, Get, Upload; a method with none of them
			// sends nothing and returns null.
			if (post != null) {
				return restClient.post(post.value().concat(JSON_SUFFIX), requestParams,
						method.getReturnType(), timestamp);
			} else if (get != null) {
				return restClient.get(get.value().concat(JSON_SUFFIX), requestParams,
						method.getReturnType(), timestamp);
			} else if (upload != null) {
				RequestCallBack<File> requestCallBack = null;
				// If several arguments are RequestCallBack, the last one wins; the upload result
				// reaches that callback, so the method itself returns null.
				for (Object o : args) {
					if (o instanceof RequestCallBack) {
						requestCallBack = (RequestCallBack<File>) o;
					}
				}
				restClient.upload(upload.value().concat(JSON_SUFFIX), requestParams,
						requestCallBack, timestamp);
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			CoolSchoolApplication.getInstance().showToast("网络异常,请重新尝试");
		}

		return null;
	}

	private boolean isSimpleParam(Object obj) {
		return ReflectUtils.isBasicDataType(obj) || obj instanceof File
				|| obj instanceof List || obj instanceof Map;
	}

	private void addParam(Param annotation, Object value,
			Map<String, Object> params) {
		final String key = annotation.value();
		// None stores the value as given; MD5 stores the hash of String.valueOf(value), so Integer
		// 5 is hashed as "5"; any other mode leaves the key out.
		switch (annotation.encrypt()) {
		case None:
			params.put(key, value);
			break;
		case MD5:
			params.put(key, HashUtils.MD5(String.valueOf(value)));
			break;
		default:
			break;
		}

	}
}
