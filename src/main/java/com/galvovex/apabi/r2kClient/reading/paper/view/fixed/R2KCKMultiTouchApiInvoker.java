/*
 * Reaches MotionEvent's multi-touch members by reflection, so the same code runs whether or not
 * those members exist. A lazily created singleton reads the ACTION_* constants from MotionEvent
 * when it is constructed and overwrites the built-in defaults. Pointer count, ids, indexes and
 * coordinates come from reflective calls that return -1 on any caught reflection failure.
 * isMultiTouchSupported caches whether getPointerCount exists, and the predicates at the end
 * compare raw action codes against the loaded constants.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view.fixed;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 多点触控API调用类
 * 
 */
public class R2KCKMultiTouchApiInvoker {

  /**
   * 相关API中使用的字符串常量
   */
  public static final String FUNC_GET_POINTER_COUNT = "getPointerCount";
  public static final String FUNC_GET_POINTER_ID = "getPointerId";
  public static final String FUNC_FIND_POINTER_INDEX = "findPointerIndex";
  public static final String FUNC_GET_X_BY_INDEX = "getX";
  public static final String FUNC_GET_Y_BY_INDEX = "getY";

  /**
   * 存放某个MotionEvent中的某个函数是否存在
   * 
   */
  private static HashMap<String, Boolean> mMethodExistenceMap = new HashMap<String, Boolean>();

  /**
   * 检查当前API是否支持多点触控
   */
  private static boolean mChecked = false;
  private static boolean mSupported = false;

  /**
   * 单例
   */
  private R2KCKMultiTouchApiInvoker() {
    // The constructor is private, so instances come only from getInstance, and the action
    // constants are loaded at construction.
    retrieveActionMemberValues();
  }
  private static R2KCKMultiTouchApiInvoker mInstance = null;
  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static R2KCKMultiTouchApiInvoker getInstance() {
    if (mInstance == null) {
      mInstance = new R2KCKMultiTouchApiInvoker();
    }
    return mInstance;
  }

  /**
   * 下面值的获取，是根据MotionEvent类中的静态字段获取到的。
   */
  /**
   * MotionEvent中静态字段的名字列表
   */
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

  /**
   * 对应于MotionEvent的各个静态属性 以下默认值来自于上面的字段
   */
  public int ACTION_MASK = 255;
  public int ACTION_DOWN = 0;
  public int ACTION_UP = 1;
  public int ACTION_MOVE = 2;
  public int ACTION_CANCEL = 3;
  public int ACTION_OUTSIDE = 4;
  public int ACTION_POINTER_DOWN = 5;
  public int ACTION_POINTER_1_DOWN = 5;
  public int ACTION_POINTER_2_DOWN = 261;
  public int ACTION_POINTER_3_DOWN = 517;
  public int ACTION_POINTER_UP = 6;
  public int ACTION_POINTER_1_UP = 6;
  public int ACTION_POINTER_2_UP = 262;
  public int ACTION_POINTER_3_UP = 518;
  public int ACTION_POINTER_ID_MASK = 65280;
  public int ACTION_POINTER_ID_SHIFT = 8;

  /**
   * Replaces each default with MotionEvent's own public static value of the same name. These
   * fields are public and assignable, so callers see whatever value was loaded.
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
   * 获得指定字段名字的(public static)int值
   */
  public int getValueOfPublicStaticIntField(String fieldName) {
    // Unboxes the reflected value, so the named field is expected to exist and to hold an int.
    return (Integer) gatValueOfPublicStaticField(fieldName);
  }

  /**
   * 根据字段名字，取得字段值return (Object)
   * 
   * @param fieldName
   * @return object
   */
  public Object gatValueOfPublicStaticField(String fieldName) {
    // get(null) works because the fields are static. If the lookup or the read throws, the stack
    // trace is printed and null is returned.
    Object ret = null;
    try {
      ret = MotionEvent.class.getField(fieldName).get(null);
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 获得对应于第order个触点的pointer index
   */
  public int getPtrIndex(MotionEvent e, int order) {
    // Maps an order (0 for the first finger, 1 for the second) to a pointer index. The id of the
    // order-th pointer is looked up only when more than order pointers exist; otherwise the id
    // stays -1 and findPointerIndex(-1) decides the result. With two pointers, order 1 gives the
    // second pointer's index and order 2 passes -1.
    int action = e.getAction();
    int ptrId = -1;

    // check to see if we have the requested pointer
    if (getPointerCount(e) > order) {
      ptrId = getPointerId(e, order);
    }

    int ptrIndex = findPointerIndex(e, ptrId);

    return ptrIndex;
  }

  /**
   * 获取Action
   * @return int
   */
  public int getAction(MotionEvent e) {
    int action = e.getAction();
    // Keeps the low byte and then folds 5 into 0 and 6 into 1. For example, a second finger down
    // (261) gives 261 & 255 = 5, which becomes 0, the same as ACTION_DOWN.
    int mmAction = action & ACTION_MASK;
    // 将POINTER_DOWN(5)/POINTER_UP(6)映射为DOWN(0)/UP(1)
    if(mmAction < 7 && mmAction > 4)
      mmAction -= 5;
    return mmAction;
  }

  /**
   * 检测当前手机是否支持多点触控
   * @return boolean
   */
  public static boolean isMultiTouchSupported() {
    // The first call does the reflective check and stores the answer; later calls return the
    // stored answer without reflection.
    boolean ret = false;
    if(mChecked) {
      ret = mSupported;
    } else {
      mChecked = true;
      ret = existsApiInMotionEvent(FUNC_GET_POINTER_COUNT);
      mSupported = ret;
    }
    return ret;
  }

  /**
   * 判断是否存在某个函数
   * @return boolean
   */
  static private boolean existsApiInMotionEvent(String methodName) {
    // A name already in the map returns its stored answer. Otherwise getMethod with no parameter
    // types decides, and only a successful lookup is cached.
    boolean isExists = false;

    // 如果在HashMap中不存在指定函数,那么通过反射的方法判断该函数是否存在
    if(mMethodExistenceMap.containsKey(methodName)) {
      isExists = mMethodExistenceMap.get(methodName);
    } else {
      Boolean exists = false;
      try {
        Method tempMethod;
        tempMethod = MotionEvent.class.getMethod(methodName);
        exists = (tempMethod != null);
      } catch (SecurityException e) {
        return isExists;
      } catch (NoSuchMethodException e) {
        return isExists;
      }
      mMethodExistenceMap.put(methodName, exists);
      isExists = exists;
    }
    return isExists;
  }

  /**********************************************************************************************/
  /*******************        反射封装原TouchEvent的多点触控方法        *****************************/
  /**********************************************************************************************/
  public int getPointerCount(MotionEvent event) {
    // Each of these wrappers looks up the Method again on every call instead of keeping it.
    return get_NoParam_IntReturn(event, FUNC_GET_POINTER_COUNT);
  }

  public int findPointerIndex(MotionEvent event, int param) {
    return get_OneIntParam_IntReturn(event, FUNC_FIND_POINTER_INDEX, param);
  }

  public int getPointerId(MotionEvent event, int param) {
    return get_OneIntParam_IntReturn(event, FUNC_GET_POINTER_ID, param);
  }

  public int getX(MotionEvent event, int param) {
    // The int cast truncates the float toward zero, so 12.7 becomes 12 and -0.5 becomes 0; -1
    // comes back when the reflective call fails.
    return (int) get_NoParam_FloatReturn(event, FUNC_GET_X_BY_INDEX, param);
  }

  public int getY(MotionEvent event, int param) {
    return (int) get_NoParam_FloatReturn(event, FUNC_GET_Y_BY_INDEX, param);
  }

  /**
   * Boxes param, invokes the overload that takes one int, and unboxes the Integer result; any
   * listed reflection exception is printed and -1 is returned.
   */
  private int get_OneIntParam_IntReturn(MotionEvent event, String method, int param) {
    int ret = -1;
    try {
      Integer desc = Integer.valueOf(param);
      Object retobj = null;
      retobj = MotionEvent.class.getMethod(method, new Class[] {int.class,}).invoke(event, desc);
      ret = (Integer) retobj;
      return ret;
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
    return ret;
  }

  /**
   * Same pattern as get_OneIntParam_IntReturn, except that it expects the invoked method to return
   * a Float; it returns -1 on any caught reflection failure.
   */
  public float get_OneIntParam_FloatReturn(MotionEvent event, String method, int param) {
    float ret = -1;
    try {
      Integer desc = Integer.valueOf(param);
      Object retobj = null;
      retobj = MotionEvent.class.getMethod(method, new Class[] {int.class,}).invoke(event, desc);
      ret = (Float) retobj;
      return ret;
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
    return ret;
  }

  /**
   * 对无参数、返回int型的方法的反射
   * @param event 对哪个事件响应
   * @param method 要调用什么方法
   * @return int 因为调用的方法返回int型的值，所以返回int型的值
   */
  private int get_NoParam_IntReturn(MotionEvent event, String method) {
    int ret = -1;
    try {
      Object retobj = null;
      retobj = MotionEvent.class.getMethod(method).invoke(event);
      ret = (Integer) retobj;
      return ret;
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
    return ret;
  }

  /**
   * 传递一个int型参数、返回float型值的反射方法
   * @param event 对哪个事件响应
   * @param method 要调用什么方法
   * @param param method函数的参数
   * @return flaot 因为调用的方法返回float型的值，所以返回float型的值
   */
  private float get_NoParam_FloatReturn(MotionEvent event, String method, int param) {
    float ret = -1;
    try {
      Object retobj = null;
      retobj = MotionEvent.class.getMethod(method, new Class[] {int.class,}).invoke(event, param);
      ret = (Float) retobj;
      return ret;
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
    return ret;
  }

  /**
   * Takes a raw action code, not one from getAction(MotionEvent). The fold there turns 6 into 1,
   * which still matches ACTION_UP here. With the defaults this accepts 1, 6 and 262;
   * ACTION_POINTER_3_UP (518) is not included.
   */
  public boolean isMultiTouchUp(int action) {
    return action == ACTION_UP || action == ACTION_POINTER_UP || action == ACTION_POINTER_1_UP
        || action == ACTION_POINTER_2_UP;
  }

  /**
   * Like isMultiTouchUp but without ACTION_UP, so a folded value of 1 fails here; with the
   * defaults it accepts 6 and 262.
   */
  public boolean isStrictMultiTouchUp(int action) {
    return action == ACTION_POINTER_2_UP || action == ACTION_POINTER_1_UP
        || action == ACTION_POINTER_UP;
  }

  /**
   * With the defaults this accepts 0, 5 and 261; ACTION_POINTER_3_DOWN (517) is not included.
   */
  public boolean isMultiTouchDown(int action) {
    return action == ACTION_DOWN || action == ACTION_POINTER_DOWN
        || action == ACTION_POINTER_1_DOWN || action == ACTION_POINTER_2_DOWN;
  }

  public boolean isActionMove(int action) {
    return action == ACTION_MOVE;
  }

}
