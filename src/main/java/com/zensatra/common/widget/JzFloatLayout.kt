/*
 * A FrameLayout that lets the user drag its first child inside the parent using raw touch
 * coordinates. When adsorbMode is nonzero it then snaps the view toward a parent edge, and if
 * isHalfHidden is on it slides the view half out of sight after a countdown. dispatchTouchEvent
 * drives the gesture: DOWN records the start point and parent size, MOVE shifts the view clamped
 * to the parent, and UP calls moveToEdge or, in mode 0, startHalfHidden. moveToEdge sets
 * isHideX/isHideY, which startHalfHidden and stopHalfHidden later read to pick the axis, while
 * animation listeners keep isHiding, isShowing and isHided in step.
 */
package com.zensatra.common.widget

import android.animation.Animator
import android.content.Context
import android.content.res.XmlResourceParser
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.util.Xml
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.zensatra.common.log.JLog
import com.zensatra.common.utils.InflaterUtils

import org.xmlpull.v1.XmlPullParser

import kotlin.math.sqrt

/**
 * 可拖动的悬浮窗口
 */
class JzFloatLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    // 吸附方式：[1-四方向最近距离] [2-左右方向最近距离或上下方向最近距离] [3-左右方向最近距离] [4-上下方向最近距离]
    var adsorbMode = 2

    //  吸附x左右留下的边距
    var adsorbXMargin = 0f

    //  吸附y上下留下的边距
    var adsorbYMargin = 0f

    //  是否半隐藏
    var isHalfHidden = false

    // 显示时长（毫秒）
    var displayDuration = 5000

    // 时长间隔(毫秒)
    var displayStep = 1000
    /**
     * True while the current gesture has moved. It is recomputed on every MOVE and read on UP to
     * decide snapping and pressed state. While it is true, dispatchTouchEvent consumes events
     * without passing them to children.
     */
    private var isDrag = false
    /**
     * Axis choices set by moveToEdge or by the mode-0 UP path; startHalfHidden slides along these
     * axes and stopHalfHidden brings the view back along them.
     */
    private var isHideX = false
    private var isHideY = false
    /**
     * Both are set by startTimer(Boolean) and cleared when a drag starts. isFirstHideX makes
     * startHalfHidden slide horizontally; isStopFirstHideX makes stopHalfHidden return to (0, 0)
     * and restart the timer with the flag kept.
     */
    private var isFirstHideX = false
    private var isStopFirstHideX = false
    /**
     * True after the half-hide animation ends; while true, touches only bring the view back
     * instead of dragging it.
     */
    var isHided = false
    /**
     * Set by the show and hide animation listeners; both animations check them so neither starts
     * while one is flagged as running.
     */
    private var isShowing = false
    private var isHiding = false

    //  父view 的宽、高
    private var parentWidth = 0
    private var parentHeight = 0
    /**
     * Last raw screen position handled, so each MOVE adds only the delta since the previous event.
     */
    private var lastX = 0
    private var lastY = 0
    /**
     * Created on the first startTimer call with the displayDuration and displayStep of that
     * moment, then reused; later changes to those fields don't reach it.
     */
    private var timer: CountDownTimer? = null
    /**
     * False during a press and after a short tap, true after a longer press; it is only written
     * here, for callers to read.
     */
    var showHide = false
    /**
     * Time of the last DOWN, used for the 200 ms drag-report threshold and the 150 ms tap
     * threshold.
     */
    private var mStartTime: Long = 0
    /**
     * Passed through unchanged as the third argument of every onDartListener call.
     */
    private var mIsDartHide = false
    /**
     * Until this is set to true via setIsStartMoveToEdge, startHalfHidden does nothing, so the
     * view never hides.
     */
    private var mIsStartMoveToEdge = false
    private var mOnDartListener: OnDartListener? = null

    /**
     * Reads the optional XML attributes, looking up the styleable array and each index by name
     * through InflaterUtils. Each getter falls back to the field's current default when the
     * attribute is absent.
     */
    init { run {
        JLog.d("EFloatLayout ", "init...")
        JLog.d("EFloatLayout ", "context.obtainStyledAttributes")
        val styleableAttrs = InflaterUtils.getStyleableIntArray(context, "JzFloatLayout")
        if (styleableAttrs == null || styleableAttrs.size == 0) {
            JLog.d("EFloatLayout ", "TypedArray is null")
            // return@run leaves only the run block, so the defaults above remain.
            return@run
        }
        val typedArray = context.obtainStyledAttributes(
            attrs, InflaterUtils.getStyleableIntArray(
                context,
                "JzFloatLayout"
            )
        )

        // 吸附方式
        adsorbMode = typedArray.getInt(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_adsorbMode"
            ),
            adsorbMode
        )
        // 吸附的边距
        adsorbXMargin = typedArray.getDimension(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_adsorbXMargin"
            ),
            adsorbXMargin
        )
        adsorbYMargin = typedArray.getDimension(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_adsorbYMargin"
            ),
            adsorbYMargin
        )

        // 是否半隐藏
        isHalfHidden = typedArray.getBoolean(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_isHalfHidden"
            ),
            isHalfHidden
        )

        // 显示时长
        displayDuration = typedArray.getInt(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_displayDuration"
            ),
            displayDuration
        )

        // 时长间隔
        displayStep = typedArray.getInt(
            InflaterUtils.getStyleableFieldId(
                context,
                "JzFloatLayout",
                "JzFloatLayout_displayStep"
            ),
            displayStep
        )
        // The TypedArray must be recycled once read, and it is not used after this.
        typedArray.recycle()
    } }

    /**
     * 解析 XML 文件中的属性
     * @param context 上下文
     * @param xmlName attrs.xml 中要解析的标签名
     */
    fun parseXmlAttributes(context: Context, xmlName: String) {
        // Looks up an xml resource named attrs in the app package and walks it with the pull
        // parser. For each start tag equal to xmlName it logs every attribute that the styleable
        // of the same name declares. Any failure is caught and printed, and the parser is closed
        // in finally.
        var xmlParser: XmlResourceParser? = null
        try {
            val id = context.resources.getIdentifier("attrs", "xml", context.packageName)
            xmlParser = context.resources.getXml(id)

            // 解析 XML 文件
            var eventType = xmlParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlParser.name == xmlName) {
                    // Xml.asAttributeSet exposes the current tag's attributes, so
                    // obtainStyledAttributes resolves them like layout attributes.
                    val typedArray = context.obtainStyledAttributes(
                        Xml.asAttributeSet(xmlParser), InflaterUtils.getStyleableIntArray(
                            context,
                            xmlName
                        )
                    )
                    // 遍历属性
                    for (i in 0 until typedArray.indexCount) {
                        // getIndex maps position i to the styleable index of an attribute actually
                        // present, skipping undeclared ones.
                        val attr = typedArray.getIndex(i)
                        val value: String? = typedArray.getString(attr)
                        Log.d("EFloatLayout ", "XmlAttributes: " + xmlName + ": " + attr + "=" + value)
                    }
                    typedArray.recycle()
                }
                eventType = xmlParser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            xmlParser?.close()
        }
    }


    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
    }

    /**
     * Children are measured with this layout's own specs before FrameLayout measures itself.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only the first child is laid out, at (0, 0) with its measured size, so the layout expects at
     * least one child; moving works through x and y rather than through layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val view = getChildAt(0)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Raw coordinates are used because this.x changes during the drag, so view-local coordinates
     * would shift under the finger.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        // ACTION_MASK strips the pointer index bits so only the action code is compared.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 1.0f
                // A press while the first-time hide state is active brings the view back first.
                if (isStopFirstHideX) {
                    stopHalfHidden()
                }
                // A hidden view swallows the press: it is not pressed or dragged and children get
                // no DOWN, and the following UP runs stopHalfHidden.
                if (isHided) {
                    isPressed = false
                    isDrag = false
                    return true
                }
                alpha = 1.0f
                isPressed = true
                isDrag = false
                // Stops the parent from intercepting the gesture as its own scroll.
                parent.requestDisallowInterceptTouchEvent(true)
                // 记录初始触摸点
                lastX = x
                lastY = y

                // 计算父 view 的宽高
                if (parent != null) {
                    // Treats the parent as a ViewGroup; its current size bounds the drag.
                    val groupView = parent as ViewGroup
                    parentHeight = groupView.height
                    parentWidth = groupView.width
                }
                showHide = false
                //记录按下时间
                mStartTime = System.currentTimeMillis()
                // Reports the start of the press, with both isDart and isUp false.
                mOnDartListener!!.onDartListener(false, false, mIsDartHide)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isHided) {
                    // Distance since the last event, truncated to int. With integer raw
                    // coordinates any move of at least one pixel gives diff >= 1, so a MOVE
                    // without motion resets isDrag to false.
                    val diff = sqrt(((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY)).toDouble())
                        .toInt()
                    isDrag = diff > 0
                    if (parentHeight > 0 && parentWidth > 0 && isDrag) {
                        isFirstHideX = false
                        isStopFirstHideX = false
                        // A drag cancels any pending auto-hide countdown; the countdown starts
                        // again after the snap animation.
                        if (timer != null) {
                            timer!!.cancel()
                        }
                        // The new position is the old position plus the finger delta, clamped to
                        // [0, parent - size]. Example: parentWidth 1080, width 200, x 850 and
                        // finger +60 give 910, which is clamped to 880.
                        var targetX = x - lastX + this.x
                        var targetY = y - lastY + this.y
                        // 检查是否超出父 view 范围
                        if (targetX < 0) {
                            targetX = 0f
                        } else if (targetX > this.parentWidth - width) {
                            targetX = (this.parentWidth - width).toFloat()
                        }
                        if (targetY < 0) {
                            targetY = 0f
                        } else if (targetY > this.parentHeight - height) {
                            targetY = (this.parentHeight - height).toFloat()
                        }
                        this.x = targetX
                        this.y = targetY
                        lastX = x
                        lastY = y
                        // A drag is reported only after the press has lasted more than 200 ms.
                        if (System.currentTimeMillis() - mStartTime > 200) {
                            mOnDartListener!!.onDartListener(true, false, mIsDartHide)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting a finger on a hidden view brings it back.
                if (isHided) {
                    stopHalfHidden()
                } else {
                    if (parentHeight > 0 && parentWidth > 0) {
                        if (isDrag) {
                            // Any nonzero adsorbMode snaps via moveToEdge; mode 0 skips snapping
                            // and may half-hide at once.
                            if (adsorbMode != 0) {
                                moveToEdge()
                            } else if (isHalfHidden) {
                                // MOVE already set lastX = x, so the delta here is usually 0 and
                                // targetX is the current position. The view therefore counts as at
                                // an edge only when the drag clamped it there, e.g. x exactly 0 or
                                // 880 for width 200 in a 1080-wide parent.
                                val targetX = x - lastX + this.x
                                val targetY = y - lastY + this.y
                                isHideX = targetX <= 0.0f || targetX >= (this.parentWidth - width).toFloat()
                                isHideY = targetY <= 0.0f || targetY >= (this.parentHeight - height).toFloat()
                                if (isHideX || isHideY) {
                                    startHalfHidden()
                                }
                            }
                        }
                    }
                    // A drag leaves the view unpressed; a press without movement keeps the pressed
                    // state.
                    isPressed = !isDrag
                }
                // 按下到抬起时间很短时视为点击
                if (System.currentTimeMillis() - mStartTime < 150) {
                    // A press shorter than 150 ms counts as a tap even if it moved, and onClick
                    // fires alongside the usual up report.
                    showHide = false
                    mOnDartListener!!.onClick()
                } else {
                    showHide = true
                }
                // The up report is sent in every case, including for hidden views.
                mOnDartListener!!.onDartListener(false, true, mIsDartHide)
            }
        }
        // While dragging, the event is consumed here and children never see it; otherwise normal
        // dispatch decides.
        return isDrag || super.dispatchTouchEvent(event)
    }

    /**
     * A displayDuration of 0 or less hides the view immediately; otherwise startHalfHidden runs
     * when the shared countdown finishes.
     */
    private fun startTimer() {
        if (0 >= displayDuration) {
            startHalfHidden()
        } else {
            if (timer == null) {
                timer = object : CountDownTimer(displayDuration.toLong(), displayStep.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        startHalfHidden()
                    }
                }
            }
            if (timer != null) {
                timer!!.start()
            }
        }
    }

    /**
     * Same as startTimer() but first sets both first-hide flags, which make startHalfHidden slide
     * horizontally and stopHalfHidden return to (0, 0).
     */
    fun startTimer(isFirstHidex: Boolean) {
        isFirstHideX = isFirstHidex
        isStopFirstHideX = isFirstHidex
        if (0 >= displayDuration) {
            startHalfHidden()
        } else {
            if (timer == null) {
                timer = object : CountDownTimer(displayDuration.toLong(), displayStep.toLong()) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        startHalfHidden()
                    }
                }
            }
            if (timer != null) {
                timer!!.start()
            }
        }
    }

    /**
     * 移动到边缘
     */
    private fun moveToEdge() {
        // A 500 ms bounce animation toward the chosen edge, keeping adsorbXMargin or adsorbYMargin
        // from it; when it ends and isHalfHidden is on, the countdown starts.
        val animator = animate()
            .setInterpolator(BounceInterpolator())
            .setDuration(500L)
            .setStartDelay(0L)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (isHalfHidden) {
                        startTimer()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        val halfScreenWidth = parentWidth / 2
        val halfScreenHeight = parentHeight / 2
        // The side is chosen by comparing the view's centre with the parent's centre. Mode 1 snaps
        // both axes toward the nearest corner, 3 only horizontally, 4 only vertically, and 2 along
        // whichever axis has the nearer edge.
        when (adsorbMode) {
            1 -> {
                // 四方向最近距离
                isHideX = true
                isHideY = true
                animator.x(if (x + width / 2 < halfScreenWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
                animator.y(if (y + height / 2 < halfScreenHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }

            2 -> {
                // 左右方向最近距离或上下方向最近距离
                val distXToEdge = if ((x + width / 2) < halfScreenWidth) (x + width / 2) else (parentWidth - (x + width / 2))
                // Example for mode 2: parent 1080x1920, view 200x200 at (700, 300). Centre x 800
                // is 280 from the right edge and centre y 400 is 400 from the top, so the view
                // snaps right to x = 880 - adsorbXMargin. Ties go vertical.
                val distYToEdge =
                    if ((y + height / 2) < halfScreenHeight) (y + height / 2) else (parentHeight - (y + height / 2))
                if (distXToEdge < distYToEdge) {
                    // 水平方向移动到最近的边缘
                    isHideX = true
                    isHideY = false
                    animator.x(if (x + width / 2 < halfScreenWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
                } else {
                    // 垂直方向移动到最近的边缘
                    isHideX = false
                    isHideY = true
                    animator.y(if (y + height / 2 < halfScreenHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
                }
            }

            3 -> {
                // 左右方向最近距离
                isHideX = true
                isHideY = false
                animator.x(if (x + width / 2 < halfScreenWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
            }

            4 -> {
                // 上下方向最近距离
                isHideX = false
                isHideY = true
                animator.y(if (y + height / 2 < halfScreenHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }
        }
        animator.start()
    }

    /**
     * 开始半隐藏
     */
    private fun startHalfHidden() {
        // Runs only when no show or hide animation is flagged as running, isHalfHidden is on and
        // setIsStartMoveToEdge(true) was called; otherwise it returns without effect.
        if (!isShowing && !isHiding && isHalfHidden && mIsStartMoveToEdge) {
            // A linear 200 ms slide at half opacity. isHided becomes true only when it ends, and a
            // cancel clears it.
            val animator = animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isHiding = true
                        alpha = 0.5f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isHided = true
                        isHiding = false
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        isHided = false
                        isHiding = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            // Half the view moves past the nearer edge. Example: parentWidth 1080, width 200, x
            // 20: the centre 120 is below 540, so x goes to -100; on the right side it would go to
            // 980.
            if (isHideX) {
                val halfScreenWidth = parentWidth / 2
                animator.x(if (x + width / 2 < halfScreenWidth) (-(width / 2)).toFloat() else (parentWidth - width / 2).toFloat())
            }

            if (isFirstHideX) {
                val halfScreenWidth = parentWidth / 2
                animator.x(if (x + width / 2 < halfScreenWidth) (-(width / 2)).toFloat() else (parentWidth - width / 2).toFloat())
            }
            if (isHideY) {
                val halfScreenHeight = parentHeight / 2
                animator.y(if (y + height / 2 < halfScreenHeight) (-(height / 2)).toFloat() else (parentHeight - height / 2).toFloat())
            }
            animator.start()
        }
    }

    /**
     * 停止半隐藏
     */
    private fun stopHalfHidden() {
        // Slides the view back to its snap position with margins. When done it clears isHided and
        // restarts the countdown, so a revealed view hides again after displayDuration.
        if (!isShowing && !isHiding) {
            val animator = animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .setStartDelay(0L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isShowing = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isHided = false
                        isShowing = false
                        if (isStopFirstHideX) {
                            startTimer(true)
                        } else {
                            startTimer()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        isHided = false
                        isShowing = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            if (isHideX) {
                val halfScreenWidth = parentWidth / 2
                animator.x(if (x + width / 2 < halfScreenWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
            }
            // For the first-time hide the view returns to the parent's top-left corner, whichever
            // side it hid on.
            if (isStopFirstHideX) {
                animator.x(0.0f)
                animator.y(0.0f)
            }

            if (isHideY) {
                val halfScreenHeight = parentHeight / 2
                animator.y(if (y + height / 2 < halfScreenHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }
            animator.start()
        }
    }

    /**
     * Must be set before the first touch, because every touch calls the listener through a
     * non-null assertion.
     */
    fun setOnDartListener(onDartListener: OnDartListener?) {
        mOnDartListener = onDartListener
    }

    interface OnDartListener {
        // 点击
        fun onClick()

        /**
         * isDart is true on drag reports sent after 200 ms, and isUp is true on the report at the
         * end of a gesture.
         */
        fun onDartListener(
            isDart: Boolean, isUp: Boolean,
            isDartHide: Boolean
        )
    }

    fun setIsDartHide(isDartHide: Boolean) {
        mIsDartHide = isDartHide
    }

    fun setIsStartMoveToEdge(isStartMoveToEdge: Boolean) {
        mIsStartMoveToEdge = isStartMoveToEdge
    }
}
