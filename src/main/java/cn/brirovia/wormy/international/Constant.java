/*
 * Holds shared keys, a default save location and the integer edit modes the photo editor switches
 * between, NORMAL through DRAW.
 */
package cn.brirovia.wormy.international;

public class Constant {
	public final static String WORMY = "wormy";
	public final static String SAVE_PATH = "save_path";
	public final static String SAVE_PATH_DEF = "/sdcard/Wormy";
	//编辑图片状态
	public static final int NORMAL = 0;//编辑撤销什么都不做的状态
	public static final int ADD_CIRCLE = 1;//添加新的圆
	public static final int EDIT_CIRCLE = 2;//修改已经添加的蒙版
	public static final int MOVE = 3;//移动圆的位置
	public static final int DRAW = 4;//手绘蒙版
}
