/*
 * Draws a two-ring circular gauge as a custom View. The inner band fills clockwise from a start
 * angle over a configurable sweep, with tick marks and a formatted number and unit in the middle.
 * A thinner outer ring fills counterclockwise over the angle the inner band leaves free, and is
 * labelled with a percent-style number. The constructor reads styled attributes into fields and
 * builds one Paint per drawn element; onSizeChanged then derives the radius, centre, arc
 * rectangles, text baselines and gradient shader that onDraw reads. setValue and setSecondValue
 * cap the input at its maximum, turn it into a 0–1 fraction and animate mPercent or mSecondPercent
 * from their current value, redrawing on each frame.
 */
package com.torveren.uniscooter.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import androidx.core.graphics.TypefaceCompat

import com.torveren.library.animation.AnimSet
import com.torveren.library.animation.animSet
import com.torveren.library.ext.dipToPx
import com.torveren.library.ext.measureSize
import com.torveren.library.ext.measureTextHeight
import com.torveren.library.ext.precisionFormat
import com.torveren.library.ext.sp2px
import com.torveren.uniscooter.R

class DoubleMeter @JvmOverloads constructor(
  val ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {

  companion object {
    private const val TAG = "DoubleMeter"
    /**
     * initConfig adds 40 to whatever maximum is read, so with this default the inner scale runs to
     * 140.
     */
    const val DEFAULT_MAX_VALUE = 100
    const val DEFAULT_VALUE = 0

    /**
     * Canvas angles run clockwise from the 3 o'clock direction, so 90 places the start of both
     * rings at the bottom.
     */
    const val DEFAULT_START_ANGLE = 90
    /**
     * With a full 360 sweep the outer ring gets 360 - 360 = 0 degrees: no arc length and a single
     * tick.
     */
    const val DEFAULT_SWEEP_ANGLE = 360

    const val DEFAULT_ANIM_TIME = 300 // milliseconds

    /**
     * In dp; init converts it to pixels and onMeasure passes it to measureSize as the fallback
     * size.
     */
    const val DEFAULT_SIZE = 280
    const val DEFAULT_VALUE_SIZE = 100
    /**
     * Used as a raw pixel value, not dp, when arcWidth is not set.
     */
    const val DEFAULT_ARC_WIDTH = 60
    const val DEFAULT_UNIT_SIZE = 70
  }

  /**
   * initConfig overwrites this, and the attribute default there is true.
   */
  private var antiAlias = false

  private var mGradientColors =
    intArrayOf(Color.GREEN, Color.BLUE, Color.RED, Color.TRANSPARENT) // gradient arc

  /**
   * In gradient mode, setting this rebuilds the shader at once; before the first layout
   * mCenterPoint is still (0,0), so the sweep is centred there until onSizeChanged rebuilds it.
   */
  var gradientColors: IntArray
    get() = mGradientColors
    set(value) {
      mGradientColors = value
      if (mIsGradient) updateArcPaint()
    }

  private val mOuterSvg =
    "M323.4,0c6.4,2.63 13.29,2.22 19.94,3.26A276.75,276.75 0,0 1,461.17 51c2.65,1.87 5.1,2.66 8.2,1.8 1.88,-0.52 4,-0.29 5.8,-1 10.29,-3.82 17.74,0 25.54,7.35 53.53,50.36 86.23,112 98.26,185.56 2.45,15 1.17,26.7 -11,36 -3.11,2.37 -3.7,5.65 -3.66,9.57a293,293 0,0 1,-8.55 71.89,17.83 17.83,0 0,0 0.35,10.61c0.67,1.89 0.88,4 1.76,5.76 7,13.86 3.88,26.57 -2.46,40q-71.79,151.7 -233.74,178.71c-5.68,1 -11.58,0.4 -17.06,2.71h-13a142.55,142.55 0,0 0,-24.41 -17.57c-5.93,-3.51 -13.5,-1.73 -20.31,-2.78C156.46,562.72 80.06,501 36.59,395.78A13.19,13.19 0,0 1,35.52 393C32.86,377.21 23.43,366.36 11,357.89 6.75,355 5.41,351 4.66,346.33q-22.84,-143 66.57,-255.08c14.17,-17.73 30.52,-33.12 48.23,-47 2.65,-2.08 5.29,-3.34 8.62,-2.75 17,3 31.74,-2.23 46.81,-10.67 30.49,-17.06 63.82,-25.72 98.33,-29.49 1.41,-0.15 3.24,0.74 4.13,-1.29ZM572.54,291.08c0.21,-153.55 -121,-278.38 -271,-278.95C151.88,11.56 29.76,136.43 29.39,290.44c-0.36,153.78 121.23,279 271.27,279.25C450.47,570 572.33,445.1 572.54,291.08Z"

  private val mInnerSvg =
    "M300,540c-0.08,-1.36 -0.15,-2.71 -0.24,-4.44 -65,-1.07 -120.72,-24.44 -167.5,-70.28 -3.35,3.59 -5.39,1 -7.89,-1.7C97.56,434.76 79.16,401.3 68.44,362.92c4.42,-1.72 3.43,-5 2.55,-8.78a234.33,234.33 0,0 1,-6.28 -56c-3,-0.25 -4.83,-1 -4.7,-4.79A240.77,240.77 0,0 1,91.86 180.69c2.22,-0.05 4.36,1.8 6.33,-1.49q31.77,-53 85.65,-83.91c-0.1,-2.22 -2,-4.4 1.47,-6.26A241.82,241.82 0,0 1,299.54 60c-0.06,4.2 2.24,4.78 5.86,4.85A229.14,229.14 0,0 1,415.26 94.93c2.87,1.63 5.24,2.55 7.17,-1.31 35.73,21.33 63.72,49.73 84.89,85.6 -3.8,2.84 -2.09,5.67 -0.24,9.09A231.09,231.09 0,0 1,535.2 296.4c0,3.4 -0.31,6.73 4.8,6.5a240.16,240.16 0,0 1,-32 116.75c-2.84,-1.49 -4.67,-1.3 -6.54,1.8a233.93,233.93 0,0 1,-84.26 82.67,8.33 8.33,0 0,0 -1.14,1.14c2.49,3.59 0,5 -3,6.59 -28.29,14.85 -58.21,24.14 -90.08,27 -1.1,0.1 -2.4,-0.23 -3,1.14ZM67.14,300.36c0,127.26 105.09,233.18 231.71,232.46 132.31,-0.74 233.24,-103.76 233.86,-233.38 0.61,-127.11 -104.56,-232.6 -231.3,-232.19C169.44,67.67 68.68,170.42 67.14,300.36Z"

  /**
   * Applied only when the gradient has exactly four colors; for any other count updateArcPaint
   * passes null and the colors are spread evenly.
   */
  private val mPositions = floatArrayOf(0.25f, 0.5f, 0.75f, 1.0f) // 各颜色的坐标

  private var mDefaultSize: Int = 0

  /**
   * Set only in onSizeChanged; any read before the first layout sees (0,0).
   */
  private lateinit var mCenterPoint: Point // 控件中心点 位于控件的中心

  /**
   * Inflated by half the arc width around mRadius, so the stroke covers radii mRadius to mRadius +
   * mArcWidth, the same span as the dial ticks.
   */
  private lateinit var mRectF: RectF // 绘制圆弧所需的矩形
  /**
   * Inflated by 0.75 arc width; with a stroke of half the arc width, the outer ring covers mRadius
   * + 0.5w to mRadius + w.
   */
  private lateinit var mSecondRectF: RectF // 绘制圆弧所需的矩形
  private lateinit var mSvgRectF: RectF // 绘制svg所需的矩形

  private lateinit var mValuePaint: Paint // 数值
  private lateinit var mUnitPaint: Paint // 单位
  private lateinit var mArcPaint: Paint // 圆弧进度
  private lateinit var mBgArcPaint: Paint // 背景圆弧
  private lateinit var mDialPaint: Paint // 刻度
  private lateinit var mSecondArcPaint: Paint // 圆弧进度
  private lateinit var mSecondBgArcPaint: Paint // 背景圆弧
  private lateinit var mSecondDialPaint: Paint // 外层仪表刻度
  private lateinit var mSecondValuePaint: Paint // 内层仪表数值
  private lateinit var mInnerPaint: Paint // 最内层
  private lateinit var mOuterSvgPaint: Paint // 外层path-svg
  private lateinit var mInnerSvgPaint: Paint // 内层path-svg
  private var mRadius = 0.0f // 圆弧的半径

  private var maxValue = DEFAULT_MAX_VALUE.toFloat() // 总刻度(最大刻度)+40 也就是刻度尺尽头的数值,
  /**
   * During an animation this is rewritten from mPercent on every frame, so it never holds the raw
   * setValue argument.
   */
  internal var mValue = DEFAULT_VALUE.toFloat() // 当前值

  private var maxSecondValue = DEFAULT_MAX_VALUE.toFloat() // 总刻度(最大刻度) 也就是刻度尺尽头的数值,
  /**
   * drawText prints this truncated to an integer with a percent sign, whatever maxSecondValue is.
   */
  internal var mSecondValue = DEFAULT_VALUE.toFloat() // 当前值

  private var mValueSize = 0.0f // 数值字体的大小

  private var mValueColor = 0 // 数值字体的颜色

  private var mUnit: CharSequence? = null // 单位文字

  private var mUnitSize = 0.0f // 单位字体的大小

  private var mUnitColor = 0 // 单位字体的颜色

  private var mArcWidth = 0.0f // 圆弧的宽度(粗细)

  private var mArcColor = 0 // 刻度圆弧的颜色

  private var mBgArcColor = 0 // 底部圆弧的颜色

  private var mSecondArcWidth = 0.0f // 圆弧的宽度(粗细)

  private var mSecondArcColor = 0 // 刻度圆弧的颜色

  private var mSecondBgArcColor = 0 // 底部圆弧的颜色

  private var mSecondValueSize = 0.0f // 总刻度的字体大小

  private var mSecondValueColor = 0 // 总刻度的字体颜色

  private var mInnerColor = 0 // 最内层圆形的颜色

  private var mInnerWidth = 0.0f // 最内层圆形d的宽度(粗细)

  private var mStartAngle = 0.0f // 起始角度

  private var mSweepAngle = 0.0f // 绘制角度

  private var mAnimTime: Long = 0 // 数值变化动画的播放时长(毫秒ms)

  /**
   * Divides the sweep angles when counting ticks, so it must be positive.
   */
  private var mDialIntervalDegree = 0 // 两个刻度之间的间距

  private var mDialWidth = 0.0f // 刻度的宽度(粗细)

  private var mDialColor = 0 // 刻度的颜色

  private var mSecondDialWidth = 0.0f // 外层仪表刻度的宽度(粗细)

  private var mSecondDialColor = 0 // 外层仪表刻度的颜色

  /**
   * With the default 0.20, the value text is centred 0.2 radius above the centre and the unit 0.3
   * radius below it.
   */
  private var mTextOffsetPercentInRadius = 0.0f // 数值与单位偏移量占半径的百分比

  private var mPrecisionFormat: String? = null // 精度格式 "%.1f" or "%.2f" or...

  private var mIsGradient = false // 是否需要渐变

  private var mSecondValueOffsetX = 0.0f // 第二层文字 表示的error位置 x

  private var mSecondValueOffsetY = 0.0f // 第二层文字 表示的error位置 y

  private var mValueOffset = 0.0f // 数值位置（y坐标，中轴线）

  private var mUnitOffset = 0.0f // 单位位置

  /**
   * The inner band sweeps mSweepAngle * mPercent degrees.
   */
  internal var mPercent = 0.0f // 真实刻度与背景刻度的比例 0.0~1.0
  /**
   * Sets how much of the outer ring is filled, and turns the fill red at or below 0.2.
   */
  internal var mSecondPercent = 0.0f // 真实刻度与背景刻度的比例 0.0~1.0
  /**
   * Kept so a newer setValue or reset can cancel the running animation before starting its own.
   */
  private var mAnim: AnimSet? = null // 内层刻度正在播放的动画
  private var mSecondAnim: AnimSet? = null // 第二层刻度正在播放的动画

  init {
    init(attrs)
  }


  private fun init(attrs: AttributeSet?) {
    // Pixel size computed once from DEFAULT_SIZE dp.
    mDefaultSize = dipToPx(ctx,DEFAULT_SIZE.toFloat())

    mRectF = RectF()
    mSecondRectF = RectF()
    mSvgRectF = RectF()
    mCenterPoint = Point()

    // Config must be read first, because initPaint copies the sizes, colors and antiAlias flag
    // into the paints.
    initConfig(attrs)
    initPaint()
  }


  private fun initConfig(attrs: AttributeSet?) {
    // No default style is given, so any unset attribute falls back to the literal defaults below;
    // the array is recycled at the end.
    val array =
      ctx.obtainStyledAttributes(
        attrs,
        R.styleable.DoubleMeter
      )

    // 是否需要渐变
    mIsGradient = array.getBoolean(
      R.styleable.DoubleMeter_isGradient,
      false
    )

    // 是否抗锯齿
    antiAlias = array.getBoolean(R.styleable.DoubleMeter_DM_antiAlias, true)

    // 最大刻度
    maxValue = array.getFloat(R.styleable.DoubleMeter_maximum, DEFAULT_MAX_VALUE.toFloat())+40


    // 初始值
    mValue = array.getFloat(R.styleable.DoubleMeter_value, DEFAULT_VALUE.toFloat())
    // With the defaults this is 0 / 140 = 0; a value of 70 with maximum 100 gives 70 / 140 = 0.5,
    // half the sweep.
    mPercent = mValue / maxValue

    // 内层值的字体大小
    mValueSize =
      array.getDimension(
        R.styleable.DoubleMeter_valueSize,
        sp2px(ctx, 50f)
      )

    // 内层值的字体颜色
    mValueColor = array.getColor(R.styleable.DoubleMeter_valueColor, Color.WHITE)

    // 两个刻度之间的间距
    mDialIntervalDegree =
      array.getInt(R.styleable.DoubleMeter_dialIntervalDegree, 10)

    // 内层值精度控制
    val precision =
      array.getInt(R.styleable.DoubleMeter_precision, 1)
    // The pattern built from the digit count is later passed to String.format in drawText.
    mPrecisionFormat = precisionFormat(precision)

    // 单位
    mUnit = array.getString(R.styleable.DoubleMeter_unit)

    // 单位字体颜色
    mUnitColor = array.getColor(R.styleable.DoubleMeter_unitColor, Color.WHITE)

    mUnitSize =
      array.getDimension(
        R.styleable.DoubleMeter_unitSize,
        sp2px(ctx, 18f)
      )

    // 圆弧宽度
    mArcWidth =
      array.getDimension(R.styleable.DoubleMeter_arcWidth, DEFAULT_ARC_WIDTH.toFloat())

    // 圆弧颜色
    mArcColor =
      array.getColor(R.styleable.DoubleMeter_arcColor, Color.parseColor("#FF00C7EF"))

    // 圆弧起始点角度
    mStartAngle =
      array.getFloat(R.styleable.DoubleMeter_startAngle, DEFAULT_START_ANGLE.toFloat())

    // 圆弧绘制角度
    mSweepAngle =
      array.getFloat(R.styleable.DoubleMeter_sweepAngle, DEFAULT_SWEEP_ANGLE.toFloat())

    // 数值变化动画时长
    mAnimTime = array.getInt(
      R.styleable.DoubleMeter_animTime,
      DEFAULT_ANIM_TIME
    ).toLong()

    // 背景圆弧颜色
    mBgArcColor = array.getColor(R.styleable.DoubleMeter_bgArcColor, Color.parseColor("#FF23435A"))

    // 刻度宽度
    mDialWidth = array.getDimension(R.styleable.DoubleMeter_dialWidth, 2f)

    // 刻度颜色
    mDialColor = array.getColor(R.styleable.DoubleMeter_dialColor, Color.parseColor("#FF1C232B"))

    // 单位和值的文字偏移量在半径中的百分比
    mTextOffsetPercentInRadius =
      array.getFloat(R.styleable.DoubleMeter_textOffsetPercentInRadius, 0.20f)

    //渐变色在xml中定义后可取到R.styleable.DoubleMeter_gradient_color_array属性值(资源类型id)，即你在 arrays 中定义的渐变色
    val colorArrayId =
      array.getResourceId(R.styleable.DoubleMeter_gradient_color_array, 0)

    //int值可以表示一种颜色值、或者一种渐变色资源
    if (colorArrayId != 0) {
      //如果是渐变色资源则mGradientColors有值
      try {
        // getIntArray reads an integer-array resource; when it yields no entries, the same id is
        // read as a single color resource instead.
        val colorArray = resources.getIntArray(colorArrayId)
        if (colorArray.isEmpty()) { //如果只有1种颜色，则会返回空数组，不符合实际需求
          val color =
            ContextCompat.getColor(ctx, colorArrayId)
          // The color is doubled because SweepGradient needs at least two colors.
          mGradientColors = intArrayOf(color, color)
        } else if (colorArray.size == 1) { //如果数组只有1种颜色，也当成一个渐变来处理
          mGradientColors = intArrayOf(colorArray[0], colorArray[0])
        } else {
          // Any count is accepted, but only a count of four lines up with mPositions.
          mGradientColors = colorArray
        }
      } catch (e: Resources.NotFoundException) {
        // Rethrown with a fixed message, so a bad resource id makes view construction fail.
        throw Resources.NotFoundException("the give resource not found.")
      }
    }

    //********第二层波动仪表盘的数值
    // 最大总刻度
    maxSecondValue = array.getFloat(R.styleable.DoubleMeter_maximum_second, DEFAULT_MAX_VALUE.toFloat())


    // 初始下方总刻度值
    mSecondValue = array.getFloat(R.styleable.DoubleMeter_value_second, DEFAULT_VALUE.toFloat())

    // 内层总刻度的字体大小
    mSecondValueSize =
      array.getDimension(
        R.styleable.DoubleMeter_value_size_second,
        sp2px(ctx, 9f)
      )

    // 内层总刻度的字体颜色
    mSecondValueColor = array.getColor(R.styleable.DoubleMeter_value_color_second, Color.WHITE)

    // 圆弧宽度
    mSecondArcWidth = mArcWidth / 2

    // 最底层圆弧颜色
    mSecondArcColor =
      array.getColor(R.styleable.DoubleMeter_arcColor_second, Color.parseColor("#FF9FFB10"))

    // 第二层背景圆弧颜色
    mSecondBgArcColor = array.getColor(R.styleable.DoubleMeter_bgArcColor_second,
      Color.parseColor("#FF549D66"))

    // 刻度宽度[外层仪表刻度]
    mSecondDialWidth = array.getDimension(R.styleable.DoubleMeter_dialWidth, 2f)

    // 刻度颜色[外层仪表刻度]
    mSecondDialColor = array.getColor(R.styleable.DoubleMeter_dialColor_second, Color.parseColor("#FF1C232B"))

    // 最内层空心圆圈颜色
    mInnerColor = array.getColor(R.styleable.DoubleMeter_dialColor_inner, Color.parseColor("#FF215058"))
    // 最内层空心圆圈宽度
    mInnerWidth = array.getDimension(R.styleable.DoubleMeter_dialWidth_inner, 4f)

    // 回收 TypedArray
    array.recycle()
  }

  /**
   * The paints are built once from the config; afterwards only the outer ring color and the arc
   * shader change.
   */
  private fun initPaint() {
    // 正中心数值
    mValuePaint = Paint()
    mValuePaint.isAntiAlias = antiAlias

    mValuePaint.textSize = mValueSize
    mValuePaint.color = mValueColor


    // getTypeface loads the font resource again for each paint that uses it.
    mValuePaint.typeface = getTypeface()
    // CENTER alignment lets drawText pass the centre x directly.
    mValuePaint.textAlign = Paint.Align.CENTER

    // 中心数值下的单位
    mUnitPaint = Paint()
    mUnitPaint.isAntiAlias = antiAlias

    mUnitPaint.textSize = mUnitSize
    mUnitPaint.color = mUnitColor
    mUnitPaint.typeface = getTypeface()
    mUnitPaint.textAlign = Paint.Align.CENTER

    // 刻度圆弧
    mArcPaint = Paint()
    mArcPaint.isAntiAlias = antiAlias

    mArcPaint.style = Paint.Style.STROKE
    mArcPaint.strokeWidth = mArcWidth
    // BUTT caps keep the stroke ends at the exact arc angles, so progress and background meet
    // without overlapping.
    mArcPaint.strokeCap = Paint.Cap.BUTT

    // In gradient mode no color is set here; the shader from updateArcPaint supplies it once
    // onSizeChanged has run.
    if (!mIsGradient) mArcPaint.color = mArcColor

    // 背景圆弧
    mBgArcPaint = Paint()
    mBgArcPaint.isAntiAlias = antiAlias

    mBgArcPaint.style = Paint.Style.STROKE
    mBgArcPaint.strokeWidth = mArcWidth
    mBgArcPaint.strokeCap = Paint.Cap.BUTT

    mBgArcPaint.color = mBgArcColor

    // 刻度
    mDialPaint = Paint()
    mDialPaint.isAntiAlias = antiAlias

    mDialPaint.color = mDialColor

    mDialPaint.strokeWidth = mDialWidth

    // 刻度圆弧
    mSecondArcPaint = Paint()
    mSecondArcPaint.isAntiAlias = antiAlias

    mSecondArcPaint.style = Paint.Style.STROKE

    // No color is set here; updateArcSecondPaint picks it from mSecondPercent.
    mSecondArcPaint.strokeWidth = mSecondArcWidth
    mSecondArcPaint.strokeCap = Paint.Cap.BUTT

    // 第二层背景圆弧
    mSecondBgArcPaint = Paint()
    mSecondBgArcPaint.isAntiAlias = antiAlias

    mSecondBgArcPaint.style = Paint.Style.STROKE

    mSecondBgArcPaint.strokeWidth = mSecondArcWidth
    mSecondBgArcPaint.strokeCap = Paint.Cap.BUTT

    mSecondBgArcPaint.color = mSecondBgArcColor

    // [外层仪表刻度]刻度
    mSecondDialPaint = Paint()
    mSecondDialPaint.isAntiAlias = antiAlias

    mSecondDialPaint.color = mSecondDialColor

    mSecondDialPaint.strokeWidth = mSecondDialWidth

    // 最内层 空心圆圈
    mInnerPaint = Paint()
    mInnerPaint.isAntiAlias = antiAlias

    mInnerPaint.style = Paint.Style.STROKE

    mInnerPaint.strokeWidth = mInnerWidth
    mInnerPaint.strokeCap = Paint.Cap.BUTT

    mInnerPaint.color = mInnerColor

    // 外层svg
    mOuterSvgPaint = Paint()
    mOuterSvgPaint.isAntiAlias = antiAlias

    mOuterSvgPaint.style = Paint.Style.FILL_AND_STROKE

    mOuterSvgPaint.strokeWidth = 1f
    mOuterSvgPaint.strokeCap = Paint.Cap.BUTT

    mOuterSvgPaint.color = Color.parseColor("#FF204a53")

    // 内层svg
    mInnerSvgPaint = Paint()
    mInnerSvgPaint.isAntiAlias = antiAlias

    mInnerSvgPaint.style = Paint.Style.FILL_AND_STROKE

    mInnerSvgPaint.strokeWidth = 1f

    mInnerSvgPaint.strokeCap = Paint.Cap.BUTT

    mInnerSvgPaint.color = Color.parseColor("#FF2ae7f0")

    // 刻度error
    mSecondValuePaint = Paint()
    mSecondValuePaint.isAntiAlias = antiAlias

    mSecondValuePaint.textSize = mSecondValueSize
    mSecondValuePaint.color = mSecondValueColor

    mSecondValuePaint.textAlign = Paint.Align.CENTER


  }

  /**
   * 重置圆弧画笔
   */
  private fun updateArcPaint() {
    // 颜色数量与坐标数量不一致时，颜色均匀分布
    val sweepGradient =
      SweepGradient(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(), mGradientColors,
        if (mGradientColors.size == mPositions.size) mPositions else null)
    // The shader is centred on mCenterPoint. Because drawArc rotates the canvas by mStartAngle
    // before drawing, the gradient's zero angle turns along with the arc start.
    mArcPaint.shader = sweepGradient

  }

  /**
   * 第二层波动仪表
   */
  internal fun updateArcSecondPaint() {
    // 刻度圆弧

    if (mSecondPercent <= 0.2f) {
      // Turns red at or below one fifth of the maximum: 15 of 100 gives 0.15 and red, 30 gives 0.3
      // and the configured color.
      mSecondArcPaint.color = Color.RED
    } else {
      mSecondArcPaint.color = mSecondArcColor
    }
  }

  /**
   * Width and height are each resolved by measureSize, with mDefaultSize as the fallback; padding
   * is not added.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // FIXME 暂时不考虑 Padding
    val w = measureSize(widthMeasureSpec, mDefaultSize)
    val h = measureSize(heightMeasureSpec, mDefaultSize)
    setMeasuredDimension(w, h)
  }

  /**
   * Radius is the smaller of the padded width and height, minus seven arc widths truncated to
   * whole pixels, then halved. For a 600 x 600 view with no padding and arcWidth 60: (600 - 420) /
   * 2 = 90.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    Log.d(TAG, "onSizeChanged: w = $w; h = $h; old w = $oldw; old h = $oldh")

    // 计算圆弧半径
    mRadius = (measuredWidth - paddingLeft - paddingRight - mArcWidth.toInt() * 7f).coerceAtMost(
      (measuredHeight - paddingTop - paddingBottom - mArcWidth.toInt() * 7f)
    ) / 2.0f

    // 计算圆心坐标
    mCenterPoint.x = measuredWidth / 2
    mCenterPoint.y = measuredHeight / 2

    // 计算 圆弧所在矩形
    mRectF.left = mCenterPoint.x - mRadius - mArcWidth / 2.0f
    mRectF.top = mCenterPoint.y - mRadius - mArcWidth / 2.0f
    mRectF.right = mCenterPoint.x + mRadius + mArcWidth / 2.0f
    mRectF.bottom = mCenterPoint.y + mRadius + mArcWidth / 2.0f

    mSecondRectF.left = mCenterPoint.x - mRadius - mArcWidth * 0.75f
    mSecondRectF.top = mCenterPoint.y - mRadius - mArcWidth * 0.75f
    mSecondRectF.right = mCenterPoint.x + mRadius + mArcWidth * 0.75f
    mSecondRectF.bottom = mCenterPoint.y + mRadius + mArcWidth * 0.75f

    // 计算 text显示的baseline
    mValueOffset =
      mCenterPoint.y - mRadius * mTextOffsetPercentInRadius + getBaselineOffsetFromY(
        mValuePaint
      )
    // Each offset adds half the text height, turning the target point into a baseline so the text
    // is vertically centred on it. With radius 90 and 0.2, the value is centred 18 px above the
    // centre and the unit 27 px below.
    mUnitOffset =
      mCenterPoint.y + mRadius * mTextOffsetPercentInRadius * 1.5f + getBaselineOffsetFromY(
        mUnitPaint
      )

    // 计算 error文字的位置
    mSecondValueOffsetX = mCenterPoint.x + mRadius - mSecondValuePaint.measureText("100%") / 2.5f
    // The error label sits right of centre near the ring, shifted left by the width of "100%"
    // divided by 2.5, and one full unit-text height below the centre.
    mSecondValueOffsetY = mCenterPoint.y + getBaselineOffsetFromY(mUnitPaint) * 2

    // 更新 并且设置渐变颜色,此处作用在圆弧渐变色在xml配置下的初始化
    if (mIsGradient) updateArcPaint()

    // 更新 并且设置颜色
    updateArcSecondPaint()

    val control = "控件大小 = ($measuredWidth + $measuredHeight)"
    val center = "圆心坐标 = $mCenterPoint"
    val radius = "圆半径 = $mRadius"
    val rectf = "圆的外接矩形 = $mRectF"
    Log.d(TAG, "onMeasure: $control; $center; $radius; $rectf")


  }

  private fun getBaselineOffsetFromY(paint: Paint): Float {
    // Half the measured text height; drawText callers add it to a centre y to get the baseline.
    return paint.measureTextHeight() / 2
  }

  /**
   * Order matters where shapes overlap: the ticks are drawn over the inner band, and the outer
   * ring, its ticks and the inner circle come after the text.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // 1. 绘制渐变圆弧   2. 绘制刻度   3. 绘制文字
    drawArc(canvas)
    drawDial(canvas)
    drawText(canvas)

    // 第二层波动仪表
    drawArcSecond(canvas)
    drawDialSecond(canvas)
    drawInner(canvas)
  }

  /**
   * Both path strings are parsed on every call and drawn in their own path coordinates, with no
   * scaling to the view.
   */
  private fun drawSvg(canvas: Canvas) {
    canvas.save()

    val mOutPath = PathParser.createPathFromPathData(mOuterSvg)
    val mOutLineBound = RectF()
    mOutPath?.computeBounds(mOutLineBound, false)
    mOutPath?.let {
      canvas.drawPath(it, mOuterSvgPaint)
    }


    val mInnerPath = PathParser.createPathFromPathData(mInnerSvg)
    val mInnerLineBound = RectF()
    mInnerPath?.computeBounds(mInnerLineBound, false)
    mInnerPath?.let {
      canvas.drawPath(it, mInnerSvgPaint)
    }
    canvas.restore()

  }

  /**
   * 绘制 最内层 空心圆圈
   */
  private fun drawInner(canvas: Canvas) {
    canvas.save()
    // A stroked circle at three quarters of mRadius, inside the band and around the text.
    canvas.drawCircle(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(),
      mRadius * 0.75f, mInnerPaint)
    canvas.restore()

  }

  /**
   * 绘制圆弧
   */
  private fun drawArc(canvas: Canvas) {
    // 真实角度 = 全部刻度角度 * 真实比率
    val mRealSweepAngle = mSweepAngle * mPercent

    canvas.save()
    // After the rotation both arcs start at 0. With sweep 360 and mPercent 0.5, progress covers
    // 0–180 and the background covers 180–360, so the two never overlap.
    canvas.rotate(mStartAngle, mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())

    // 1. 绘制背景圆弧
    canvas.drawArc(
      mRectF,
      mRealSweepAngle,
      mSweepAngle - mRealSweepAngle,
      false,
      mBgArcPaint
    )

    // 2. 绘制圆弧进度
    canvas.drawArc(
      mRectF,
      0.0f, mRealSweepAngle, false, mArcPaint
    )

    canvas.restore()
  }

  /**
   * 绘制刻度
   */
  private fun drawDial(canvas: Canvas) {
    // Ticks = floor(sweep / interval), and the loop is inclusive, so 360 / 10 gives 36 and draws
    // 37 ticks, the last one landing on the first.
    val mDialCount =
      (mSweepAngle / mDialIntervalDegree).toInt() // 刻度条数

    canvas.save()

    canvas.rotate(mStartAngle, mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())

    // 遍历绘制刻度
    for (i in 0..mDialCount) {
      // Each tick spans the band radially, from mRadius to mRadius + mArcWidth, along the rotated
      // x axis.
      canvas.drawLine(
        mCenterPoint.x + mRadius, mCenterPoint.y.toFloat(),
        mCenterPoint.x + mRadius + mArcWidth, mCenterPoint.y.toFloat(),
        mDialPaint
      )

      // The rotations add up inside the save, so tick i sits i * interval degrees past the start.
      canvas.rotate(mDialIntervalDegree.toFloat(), mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
    }

    // Restoring undoes the start rotation and every tick rotation.
    canvas.restore()
  }

  /**
   * 绘制圆弧
   */
  private fun drawArcSecond(canvas: Canvas) {
    // 真实角度 = 全部刻度角度 * 真实比率
    val realSweepAngle = (360 - mSweepAngle) * mSecondPercent

    canvas.save()
    // Negative sweeps run counterclockwise from the start, so the ring covers the angle the inner
    // band leaves free. With sweep 270, the ring spans 0 to -90, the same arc as 270–360.
    canvas.rotate(mStartAngle, mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())

    // 1. 绘制背景圆弧
    val bgArcPath = Path()
    // forceMoveTo = true starts the contour at the arc's first point.
    bgArcPath.arcTo(
      mSecondRectF,
      0.0f, -(360 - mSweepAngle), true
    )
    canvas.drawPath(bgArcPath, mSecondBgArcPaint)

    // 2. 绘制圆弧进度条
    val arcPath = Path()
    // The filled part is the remaining angle times mSecondPercent; for example 90 * 0.5 = 45
    // degrees counterclockwise.
    arcPath.arcTo(
      mSecondRectF,
      0.0f, -realSweepAngle, true
    )
    // Drawn after the background so the fill covers it; its color comes from updateArcSecondPaint.
    canvas.drawPath(arcPath, mSecondArcPaint)
    canvas.restore()
  }

  /**
   * 绘制刻度
   */
  private fun drawDialSecond(canvas: Canvas) {
    // The same tick count rule is applied to the remaining angle: 90 / 10 gives 9, drawing 10
    // ticks.
    val mDialCount =
      ((360 - mSweepAngle) / mDialIntervalDegree).toInt() // 刻度条数

    canvas.save()
    canvas.rotate(mStartAngle, mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())

    // 遍历绘制刻度
    for (i in 0..mDialCount) {
      // Ticks span mRadius + w/2 to mRadius + w, the radial band of the outer ring.
      canvas.drawLine(
        mCenterPoint.x + mRadius + mSecondArcWidth, mCenterPoint.y.toFloat(),
        mCenterPoint.x + mRadius + mSecondArcWidth * 2, mCenterPoint.y.toFloat(),
        mSecondDialPaint
      )

      // The negative rotation walks counterclockwise to follow the outer ring.
      canvas.rotate(-mDialIntervalDegree.toFloat(), mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
    }

    canvas.restore()
  }

  /**
   * 绘制文字
   */
  private fun drawText(canvas: Canvas) {
    // 正中心显示的数值
    val value = mPrecisionFormat?.let {
      // String.format uses the default locale, so the decimal separator follows the device
      // settings.
      String.format(it, mValue)
    }

    // Nothing is drawn in the centre when the format is null.
    if (value != null) {
      canvas.drawText(
        value,
        mCenterPoint.x.toFloat(),
        mValueOffset, mValuePaint
      )
    }

    // 底部的单位
    mUnit?.let {
      // Drawn only when a unit was set through the attribute or setUnit.
      canvas.drawText(
        it.toString(),
        mCenterPoint.x.toFloat(),
        mUnitOffset,
        mUnitPaint
      )
    }

    // 偏差error
    val errorValue = String.format("%d%%", mSecondValue.toInt())
    // The number is mSecondValue truncated, not mSecondPercent: 37.8 prints "37%". It equals the
    // percent only when maxSecondValue is 100.
    canvas.drawText(
      errorValue,
      mSecondValueOffsetX,
      mSecondValueOffsetY,
      mSecondValuePaint
    )
  }


  /* ************ 外部调用方法 ************ */

  // 设置单位
  fun setUnit(unit: String) {
    mUnit = unit

    // Only a redraw is needed, because no text position depends on the unit string.
    invalidate()
  }

  /**
   * 上方的数据， 设置内层刻度上的数值和动画
   */
  fun setValue(newValue: Float) {
    var value = newValue
    // Only the upper bound is enforced; negative input gives a negative percent and a negative
    // sweep.
    if (value > maxValue) value = maxValue

    // For example, 70 over the default 140 gives 0.5.
    val percent = value / maxValue

    // The animation starts from the current percent, even mid-animation, so the band never jumps.
    startAnimator(mPercent, percent, mAnimTime)
  }

  /**
   * 第二层仪表数据 设置下方小文字的百分比，控制真实刻度的百分比
   */
  fun setSecondValue(newValue: Float) {
    var value = newValue
    // Capped the same way: with maximum 100, an input of 150 becomes 100 and the percent becomes
    // 1.0.
    if (value > maxSecondValue) value = maxSecondValue

    val percent = value / maxSecondValue

    startAnimatorSecond(mSecondPercent, percent, mAnimTime)

  }

  /**
   * 利用属性动画更新内层刻度数值和百分比
   */
  private fun startAnimator(start: Float, end: Float, animTime: Long) = animSet {
    // Only the newest animation writes the percent.
    mAnim?.cancel()
    // this is the AnimSet being built by the animSet block.
    mAnim = this
    anim {
      setValues(start, end)
      interpolator = LinearInterpolator()
      duration = animTime
      setAction {
        // The animated value arrives untyped and is cast to Float, matching the Float start and
        // end values.
        mPercent = it as Float
        // The shown number is derived from the animated percent.
        mValue = mPercent * maxValue

        // Each frame triggers onDraw with the new percent and number.
        invalidate()
      }
    }
    start()
  }

  /**
   * 利用属性动画更新第二层刻度数值和百分比
   */
  private fun startAnimatorSecond(start: Float, end: Float, animTime: Long) = animSet {
    // Cancels the previous outer-ring animation so that two animations never both write
    // mSecondPercent.
    mSecondAnim?.cancel()
    mSecondAnim = this
    anim {
      setValues(start, end)
      interpolator = LinearInterpolator()
      duration = animTime
      setAction {
        mSecondPercent = it as Float
        // The label follows the animation, so it counts through the intermediate values.
        mSecondValue = mSecondPercent * maxSecondValue
        // Recolored on each frame, so crossing 0.2 switches to red immediately.
        updateArcSecondPaint()

        invalidate()
      }
    }
    start()
  }


  // 重置
  fun reset() {
    // Reset always uses DEFAULT_ANIM_TIME, regardless of animTime.
    startAnimator(mPercent, 0f, DEFAULT_ANIM_TIME.toLong())
    // Both rings animate to zero in parallel, each cancelling its own earlier animation.
    startAnimatorSecond(mSecondPercent, 0f, DEFAULT_ANIM_TIME.toLong())
  }

  // 设置字体
  private fun getTypeface(): Typeface? {
    // The result is nullable, and a null typeface leaves the paint on the default font.
    return TypefaceCompat.createFromResourcesFontFile(
      ctx,
      ctx.resources,
      R.font.calculus_regular,
      "",
      0
    )
  }
}
