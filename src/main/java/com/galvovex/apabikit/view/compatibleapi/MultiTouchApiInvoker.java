/*
 * Gives access to MotionEvent multi-touch action codes and pointer methods purely through
 * reflection, so the class loads and runs even where some of those members are absent. Building
 * the singleton overwrites the default action values below with the ones read from MotionEvent's
 * static fields. After that, the pointer helpers look up the named method on every call and invoke
 * it on the given event. They print the stack trace and return -1 when one of the caught
 * reflection exceptions occurs. The static isMultiTouchSupported checks once for getPointerCount
 * and caches the answer in static state. getPtrIndex ties getPointerCount, getPointerId and
 * findPointerIndex together.
 */
package com.galvovex.apabikit.view.compatibleapi;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 用于获取多点触摸的Action以及多点操作相关API
 * @attention 使用单例模式
 *
 */
public class MultiTouchApiInvoker {
	/**
	 * ACTION_MASK is never reloaded from MotionEvent, so it always keeps 0xff; it strips the
	 * pointer-index bits from a raw action in getPtrIndex and getAction.
	 */
	public int ACTION_MASK = 0x000000ff;
	/**
	 * These literals only hold until the constructor replaces them with MotionEvent's runtime
	 * values.
	 */
	public int ACTION_DOWN = 0; 
	public int ACTION_UP = 1; 
	public int ACTION_MOVE = 2; 
	public int ACTION_CANCEL = 3; 
	public int ACTION_OUTSIDE = 4;
	public int ACTION_POINTER_DOWN = 5;// 0x00000005;
	public int ACTION_POINTER_1_DOWN = 5;// 0x00000005;
	/**
	 * 261 is 0x105: pointer index 1 sits in bits 8–15 next to the action 5. For example, (261 &
	 * 0xff00) >> 8 = 1 and 261 & 0xff = 5.
	 */
	public int ACTION_POINTER_2_DOWN = 261;// 0x00000105;
	public int ACTION_POINTER_3_DOWN = 517;// 0x00000205;
	public int ACTION_POINTER_UP = 6;// 0x00000006;
	public int ACTION_POINTER_1_UP = 6;// 0x00000006;
	public int ACTION_POINTER_2_UP = 262;// 0x00000106;
	public int ACTION_POINTER_3_UP = 518;// 0x00000206;
	public int ACTION_POINTER_ID_MASK = 0x0000ff00;
	public int ACTION_POINTER_ID_SHIFT = 8;
	
	//MotionEvent中的部分静态Field不一定存在，所以用Field名字来获取其值
	//作为与Android原生代码统一，命名不遵循Java命名规则
	public final String FIELD_ACTION_DOWN = "ACTION_DOWN";
	public final String FIELD_ACTION_UP = "ACTION_UP";
	public final String FIELD_ACTION_MOVE = "ACTION_MOVE";
	public final String FIELD_ACTION_CANCEL = "ACTION_CANCEL";
	public final String FIELD_ACTION_OUTSIDE = "ACTION_OUTSIDE";
	public final String FIELD_ACTION_POINTER_DOWN = "ACTION_POINTER_DOWN";
	public final String FIELD_ACTION_POINTER_1_DOWN = "ACTION_POINTER_1_DOWN";
	public final String FIELD_ACTION_POINTER_2_DOWN = "ACTION_POINTER_2_DOWN";
	public final String FIELD_ACTION_POINTER_3_DOWN = "ACTION_POINTER_3_DOWN";
	public final String FIELD_ACTION_POINTER_UP = "ACTION_POINTER_UP";
	public final String FIELD_ACTION_POINTER_1_UP = "ACTION_POINTER_1_UP";
	public final String FIELD_ACTION_POINTER_2_UP = "ACTION_POINTER_2_UP";
	public final String FIELD_ACTION_POINTER_3_UP = "ACTION_POINTER_3_UP";
	public final String FIELD_ACTION_POINTER_ID_MASK = "ACTION_POINTER_ID_MASK";
	public final String FIELD_ACTION_POINTER_ID_SHIFT = "ACTION_POINTER_ID_SHIFT";
	
	//MotionEvent中的多点触控方法不一定存在，所以用方法名字通过反射调用
	public final static String FUNC_FIND_POINTER_INDEX = "findPointerIndex";
	public final static String FUNC_GET_POINTER_COUNT = "getPointerCount";
	public final static String FUNC_GET_POINTER_ID = "getPointerId";
	public final static String FUNC_GET_X_BY_INDEX = "getX";
	public final static String FUNC_GET_Y_BY_INDEX = "getY";
	
    /**
     * Caches method lookups by name. An entry is stored only when getMethod succeeds, because the
     * exception paths return before the put.
     */
    private static HashMap<String, Boolean> mMethodExistenceMap = new HashMap<String, Boolean>();
    /**
     * mChecked and mSupported together cache the isMultiTouchSupported answer for the whole
     * process.
     */
    private static boolean mChecked = false;
    private static boolean mSupported = false;
	private static MultiTouchApiInvoker mInstance = null;
	
	/**
	 * Private, so every instance comes from getInstance, and the field values are read once, when
	 * it is created.
	 */
	private MultiTouchApiInvoker() {
		retrieveActionMemberValues();
	}
	
	/**
	 * The first call creates the instance. Every later call returns that same object, with the
	 * values it read at that time.
	 */
	public static MultiTouchApiInvoker getInstance() {
		if(mInstance == null) {
			mInstance = new MultiTouchApiInvoker();
		}
		return mInstance;
	}
	
	/**
	 * 通过反射获取MotionEvent中部分公有静态变量的值
	 */
	private void retrieveActionMemberValues() {
		ACTION_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_DOWN);
		ACTION_UP = getValueOfPublicStaticIntField(FIELD_ACTION_UP);
		ACTION_MOVE = getValueOfPublicStaticIntField(FIELD_ACTION_MOVE);
		ACTION_CANCEL = getValueOfPublicStaticIntField(FIELD_ACTION_CANCEL);
		ACTION_OUTSIDE = getValueOfPublicStaticIntField(FIELD_ACTION_OUTSIDE);
		ACTION_POINTER_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_DOWN);
		ACTION_POINTER_1_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_DOWN);
		ACTION_POINTER_2_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_DOWN);
		ACTION_POINTER_3_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_DOWN);
		ACTION_POINTER_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_UP);
		ACTION_POINTER_1_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_UP);
		ACTION_POINTER_2_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_UP);
		ACTION_POINTER_3_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_UP);
		ACTION_POINTER_ID_MASK = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_MASK);
		ACTION_POINTER_ID_SHIFT = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_SHIFT);
	}

	/**
	 * 通过反射获取MotionEvent中公有静态变量的值，变量尽可能用Field中的字面形式。
	 * @attention 变量的类型必须为Integer
	 * @param fieldName 变量名
	 * @return 变量值
	 */
	public int getValueOfPublicStaticIntField(String fieldName) {
		// A missing field makes gatValueOfPublicStaticField return null, and unboxing that null
		// here throws NullPointerException.
		return (Integer)gatValueOfPublicStaticField(fieldName);
	}
	
	public Object gatValueOfPublicStaticField(String fieldName) {
		try {
			// get(null) is used because the field is static, so no receiver object is needed.
			return MotionEvent.class.getField(fieldName).get(null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * 获取当前触控点对应的索引
	 * @param e 
	 * @param order 触摸点的索引
	 * @return 索引
	 */
	public int getPtrIndex(MotionEvent e, int order) {
		// The starting id is the id of the pointer at index order. For a pointer down or up with
		// more than one pointer, the index packed into the action replaces it. For example, action
		// 261 with two pointers: 261 & 0xff = 5 matches ACTION_POINTER_DOWN, (261 & 0xff00) >> 8 =
		// 1, so the id is getPointerId(e, 1), and findPointerIndex turns that id back into an
		// index.
		int action = e.getAction();
        int ptrId = getPointerId(e, order);
		// 多点按下或抬起时从action中取出触控点的索引，并换算为id
		int maskedAction = action & ACTION_MASK;
		if (getPointerCount(e) > 1 && (maskedAction == ACTION_POINTER_DOWN || maskedAction == ACTION_POINTER_UP)) {
			ptrId = getPointerId(e, (action & ACTION_POINTER_ID_MASK) >> ACTION_POINTER_ID_SHIFT);
		}
		int ptrIndex = findPointerIndex(e, ptrId);
		return ptrIndex;
	}

	/**
	 * 获取当前触控点对应的action
	 * @param e 
	 * @return action
	 */
	public int getAction(MotionEvent e) {
		int action = e.getAction();
		action &= ACTION_MASK;
        // Masked actions 5 and 6 become 0 and 1, the default ACTION_DOWN and ACTION_UP values. For
        // example, 262 & 0xff = 6, and 6 - 5 = 1. Any other code passes through unchanged.
        if (action < 7 && action > 4) {
            action -= 5;
        }
        return action;
	}
	
	/**
	 * 判定当前设备是否支持多点触控API<br/>
	 * @attention 只要存在API就视为支持，无论其是否可用
	 * @return 是否支持
	 */
	public static boolean isMultiTouchSupported() {
		if(mChecked) {
			return mSupported;
		}

		// The flag is set before the lookup, so whatever the first check finds is reused by every
		// later call.
		mChecked = true;
		boolean supported = existsApiInMotionEvent("getPointerCount");
		mSupported = supported;
		return supported;
	}
	
	/**
	 * 检测MotionEvent中是否存在特定名称的方法<br/>
	 * 用于检测多点触控方法是否存在，以决定是否使用多点触控API。
	 * @param methodName 方法名
	 * @return 是否存在
	 */
	private static boolean existsApiInMotionEvent(String methodName) {
		if(mMethodExistenceMap.containsKey(methodName)) {
			return mMethodExistenceMap.get(methodName);
		}
		
		Boolean exists = false;
		Method method;
		try {
			method = MotionEvent.class.getMethod(methodName);
			// getMethod throws instead of returning null when the method is absent, so reaching
			// this line means exists is true.
			exists = method!=null;
		} catch (SecurityException e1) {
			// The failure paths return false without storing a cache entry, so the next call runs
			// the lookup again.
			return exists;
		} catch (NoSuchMethodException e1) {
			return exists;
		}
		mMethodExistenceMap.put(methodName, exists);
		return exists;
	}
	
	/**
	 * 获取屏幕上接触的触摸点个数
	 * @param event
	 * @return
	 */
	public int getPointerCount(MotionEvent event) {
		return get_NoParam_IntReturn(event, FUNC_GET_POINTER_COUNT);
	}
	
	/**
	 * 获取id为index的触摸点所对应的索引
	 * @param event
	 * @param index
	 * @return
	 */
	public int findPointerIndex(MotionEvent event, int index) {
		return get_OneIntParam_IntReturn(event, FUNC_FIND_POINTER_INDEX, index);
	}
	
	/**
	 * 获取索引为index所对应触摸点的id
	 * @param event
	 * @param index
	 * @return
	 */
	public int getPointerId(MotionEvent event, int index) {
		return get_OneIntParam_IntReturn(event, FUNC_GET_POINTER_ID, index);
	}
	
	/**
	 * 获取索引为pointIndex的触摸点的X坐标
	 * @param event
	 * @param pointIndex
	 * @return
	 */
	public int getX(MotionEvent event, int pointIndex) {
		// The float coordinate is truncated toward zero by the int cast, so 12.7f gives 12. A
		// failed call gives -1.
		return (int)get_NoParam_FloatReturn(event, FUNC_GET_X_BY_INDEX, pointIndex);
	}
	
	/**
	 * 获取索引为pointIndex的触摸点的Y坐标
	 * @param event
	 * @param pointIndex
	 * @return
	 */
	public int getY(MotionEvent event, int pointIndex) {
		return (int)get_NoParam_FloatReturn(event, FUNC_GET_Y_BY_INDEX, pointIndex);
	}

	/**
	 * 用反射执行MotionEvent某方法，该方法只有一个int类型参数，返回值也是int类型<br/>
	 * @param event
	 * @param method
	 * @param actionId
	 * @return
	 */
	private int get_OneIntParam_IntReturn(MotionEvent event, String method, int actionId) {
		Method api;
		try {
			// The int.class parameter type selects the one-int overloads, such as
			// getPointerId(int) and findPointerIndex(int).
			api = MotionEvent.class.getMethod(method, int.class);
			Object ret = api.invoke(event, actionId);
			// The Integer returned by invoke is unboxed here.
			return (Integer)ret;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// This -1 is reached only after one of the caught exceptions. Callers such as getPtrIndex
		// pass it on as an ordinary int.
		return -1;		
	}
	
	/**
	 * 用反射执行MotionEvent某方法，该方法只有一个int类型参数，返回值是Float类型<br/>
	 * @param event
	 * @param method
	 * @param actionId
	 * @return
	 */
	public float get_OneIntParam_FloatReturn(MotionEvent event, String method, int actionId) {
		Method api;
		try {
			// Works like the private getter further down: a one-int lookup whose result is unboxed
			// as Float, with -1 returned after a caught exception.
			api = MotionEvent.class.getMethod(method, int.class);
			Object ret = api.invoke(event, actionId);
			return (Float)ret;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return -1;		
	}
	
	/**
	 * 用反射执行MotionEvent某方法，该方法没有传入参数，返回值是int类型	<br/>
	 * @param event
	 * @param method
	 * @return
	 */
	private int get_NoParam_IntReturn(MotionEvent event, String method) {
		Method api;
		try {
			// This lookup has no parameter types, which matches the no-argument getPointerCount.
			api = MotionEvent.class.getMethod(method);
			Object ret = api.invoke(event);
			return (Integer)ret;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return -1;		
	}
	
	/**
	 * 用反射执行MotionEvent某方法，该方法有一个Int类型的参数，返回值是Float
	 * @param event
	 * @param method
	 * @param actionId id对应触摸点的索引
	 * @return
	 */
	private float get_NoParam_FloatReturn(MotionEvent event, String method, int actionId) {
		Method api;
		try {
			// Despite the NoParam in its name, this looks up the one-int overload, which gives
			// getX(int) and getY(int) for the pointer at actionId.
			api = MotionEvent.class.getMethod(method, int.class);
			Object ret = api.invoke(event, actionId);
			return (Float)ret;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return -1;		
	}
	
	/**
	 * 判斷action是否代表屏幕上某个触摸点松开
	 * @param action
	 * @return
	 */
	public boolean isMultiTouchUp(int action) {
		// Compares the raw action against the runtime values. ACTION_POINTER_UP and
		// ACTION_POINTER_1_UP both start at 6, and 262 matches ACTION_POINTER_2_UP.
		return action == ACTION_UP || action == ACTION_POINTER_UP 
		|| action == ACTION_POINTER_1_UP || action == ACTION_POINTER_2_UP;
	}
	
	/**
	 * 判斷action代表手指松开
	 * @param action
	 * @return
	 */
	public boolean isStrictMultiTouchUp(int action) {
		// The same set as isMultiTouchUp without ACTION_UP, so a last-finger up (1) returns false
		// here.
		return action == ACTION_POINTER_2_UP || action == ACTION_POINTER_1_UP || action == ACTION_POINTER_UP;
	}
	
	/**
	 * 判斷action是否代表当前有触摸点落下
	 * @param action
	 * @return
	 */
	public boolean isMultiTouchDown(int action) {
		return action == ACTION_DOWN || action == ACTION_POINTER_DOWN 
			|| action == ACTION_POINTER_1_DOWN || action == ACTION_POINTER_2_DOWN ;
	}
	
	/**
	 * 判斷action是否代表当前有触摸点正在移动
	 * @param action
	 * @return
	 */
	public boolean isActionMove(int action) {
		return action == ACTION_MOVE;
	}
}
