/*
 * Rotates a knob bitmap as the user drags in circles around the image centre, and reports the
 * angle to an IKnobView delegate. Layout attributes, read once at construction, supply the
 * drawable name, an optional list of stop angles, snapping flags and a drag weight, all kept in
 * one DrawInfo. A touch runs down, move, up. Each move turns the swept finger angle into a
 * weighted increment, then clamps it and optionally snaps it, and the release snaps to the nearer
 * stop when just-stop is set. onDraw applies the current angle as a rotation about the bitmap
 * centre.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * KnobView class.
 * Function:タッチ操作でノブ画像を回転させるビュー
 */
public class KnobView extends ImageView {
  /**
   * Direction hints for adjustPoint: NONE picks the nearer stop, while PLUS and MINUS bias
   * snapping toward the direction of the drag.
   */
  private static final int sWAY_NONE = 0x00;
  private static final int sWAY_PLUS = 0x01;
  private static final int sWAY_MINUS = 0x02;

  /** KnobViewの安定化点、画像等パラメータ */
  private DrawInfo mDrawInfo = null;
  /** 現在のKnobView角度 */
  private double mCurrentPos = 0.0f;
  /** 直前のタッチポイント */
  private Point mPrePos = null;
  /** KnobView遷移先デリゲイト */
  private IKnobView mDelegate = null;

  /**
   * AttributeSet解析用コンストラクタ.
   * @param context コンテキスト
   */
  public KnobView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  /**
   * AttributeSet解析用コンストラクタ.
   * @param context コンテキスト
   */
  public KnobView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * コンストラクタ.
   * @param context コンテキスト
   */
  public KnobView(Context context) {
    super(context);
    init(null);
  }

  /**
   * Attributes are looked up with no namespace. Without attrs or a resolvable knobImage, mDrawInfo
   * stays null, so touches go to ImageView and no rotation is drawn.
   */
  protected void init(AttributeSet attrs) {
    if (null != attrs) {
      String imageName = attrs.getAttributeValue(null, "knobImage");
      String knobStopPosString = attrs.getAttributeValue(null, "knobStopPos");
      String justStopString = attrs.getAttributeValue(null, "knobJustStop");
      String weightString = attrs.getAttributeValue(null, "knobWeight");
      String adjustOnMoving = attrs.getAttributeValue(null, "knobAdjustOnMoving");

      if (null != imageName) {
        try {
          // getIdentifier returns 0 when no drawable has that name, which the check below treats
          // as no knob.
          int nKnobBitmap = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
          if (0 < nKnobBitmap) { // 画像リソースあり
            mDrawInfo = new DrawInfo();
            mDrawInfo.mBitmap = BitmapFactory.decodeResource(getContext().getResources(), nKnobBitmap);
            setImageBitmap(mDrawInfo.mBitmap);
            if (null != knobStopPosString) {
              mDrawInfo.mStopPoint = new ArrayList<Double>();
              String[] positionList = knobStopPosString.split(",");

              // リストに追加
              for (int i = 0; i < positionList.length; i++) {
                // Each comma-separated entry must parse as a number; a bad entry throws
                // NumberFormatException, and the catch below then discards the whole
                // configuration.
                mDrawInfo.mStopPoint.add(new Double(positionList[i]));
              }
              mDrawInfo.mStopPoint.trimToSize();
              // The knob starts at the first stop angle, which adjustPoint also uses as the lower
              // limit.
              mCurrentPos = mDrawInfo.mStopPoint.get(0);
            }
            if (null != justStopString) {
              mDrawInfo.mJustStop = Boolean.parseBoolean(justStopString);
            }
            if (null != weightString) {
              // The weight divides every drag increment in onTouchEvent, so it is floored at 1 to
              // keep the divisor positive; e.g. weight 3 turns a 90° finger sweep into 30°.
              mDrawInfo.mWeight = Integer.parseInt(weightString);
              if (mDrawInfo.mWeight < 1) {
                mDrawInfo.mWeight = 1;
              }
            }
            if (null != adjustOnMoving) {
              mDrawInfo.mAdjustOnMoving = Boolean.parseBoolean(adjustOnMoving);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if ((null != mDrawInfo) && (null != mDrawInfo.mBitmap)) {
            // The recycled bitmap is taken off the view, which then draws as a plain ImageView.
            setImageBitmap(null);
            mDrawInfo.mBitmap.recycle();
            mDrawInfo = null;
          }
        }
      }
    }
  }

  /**
   * デリゲートクラスフラグのセッター.
   * @param delegate デリゲートクラス
   */
  public void setDelegate(IKnobView delegate) {
    mDelegate = delegate;
  }

  /**
   * 現在角度のゲッター.
   * @return double 角度
   */
  public double getCurrentAngle() {
    return mCurrentPos;
  }

  /**
   * 現在角度に一致する停止点のインデックスを取得.
   * @return int インデックス（一致なしは-1）
   */
  public int getIndexOfAngle() {
    // Comparison is at float precision, so a match needs both values to round to the same float;
    // an angle left between stops after an unsnapped drag gives -1.
    int i;
    for (i = 0; i < mDrawInfo.mStopPoint.size(); i++) {
      if (mDrawInfo.mStopPoint.get(i).floatValue() == (float) mCurrentPos) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 角度値のセッター.
   * @param pos 角度
   */
  public void setCurrentAngle(double pos) {
    // With stops configured, the angle falls to the last listed stop not above pos, or to the
    // first stop when pos is below all of them; e.g. stops 0,90,180 with pos 150 give 90. Without
    // stops, the raw value is kept.
    if ((null != mDrawInfo) && (null != mDrawInfo.mStopPoint) && (0 < mDrawInfo.mStopPoint.size())) {
      mCurrentPos = mDrawInfo.mStopPoint.get(0);
      for (Double stopPoint : mDrawInfo.mStopPoint) {
        if (stopPoint <= pos) {
          mCurrentPos = stopPoint;
        }
      }
    } else {
      mCurrentPos = pos;
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 変換行列の生成
    if (null != mDrawInfo) {
      // reset matrix
      Matrix mtx = new Matrix();

      // set angle
      if (mCurrentPos >= 0.0) {
        // Negative angles skip this and draw unrotated. The cast binds before %, so the float
        // angle wraps into 0–360 (400 draws as 40), and the pivot is the bitmap centre found by
        // integer halving.
        mtx.setRotate((float) mCurrentPos % 360.0f, mDrawInfo.mBitmap.getWidth() / 2,
            mDrawInfo.mBitmap.getHeight() / 2);
      }
      setImageMatrix(mtx);
    }

    super.onDraw(canvas);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // 使用済みビットマップの開放
    if ((null != mDrawInfo) && (null != mDrawInfo.mBitmap) && (!mDrawInfo.mBitmap.isRecycled())) {
      // The isRecycled guard keeps a second detach from recycling the bitmap again.
      mDrawInfo.mBitmap.recycle();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With no configured knob, or in jog-dial mode, touches fall through to ImageView handling.
    if ((null == mDrawInfo) || mDrawInfo.mJugdial) {
      return super.onTouchEvent(event);
    }

    // タッチ開始
    if (MotionEvent.ACTION_DOWN == event.getAction()) {
      // DOWN records the reference point that the first MOVE measures from.
      mPrePos = new Point((int) event.getX(), (int) event.getY());
    } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
      // The increment is the signed angle swept between the previous and current touch points
      // around the knob centre, so each move adds only the change since the last event.
      double moveAngle = getAngle(mPrePos.x, mPrePos.y, (int) event.getX(), (int) event.getY());
      // getAngle yields NaN when a point lies exactly on the centre (zero length), or when
      // rounding pushes the cosine past ±1. Such moves are skipped, but the reference point is
      // still updated.
      if (!Double.isNaN(moveAngle)) {
        // Clockwise drags give a positive angle and choose PLUS; counter-clockwise drags choose
        // MINUS. With mAdjustOnMoving the value may snap mid-drag, and it is clamped to the stop
        // range whenever stops exist.
        mCurrentPos = adjustPoint(mCurrentPos + (moveAngle / mDrawInfo.mWeight), mDrawInfo.mAdjustOnMoving,
            ((moveAngle >= 0.0f) ? sWAY_PLUS : sWAY_MINUS));
        if (null != mDelegate) {
          mDelegate.onChangingAngle(this, mCurrentPos);
        }
      }
      mPrePos.x = (int) event.getX();
      mPrePos.y = (int) event.getY();
    } else if ((MotionEvent.ACTION_CANCEL == event.getAction()) || (MotionEvent.ACTION_UP == event.getAction())) {
      // On release or cancel, the clamp applies again and, with just-stop set, the angle settles
      // on the nearer stop; only this final value goes to onChangeAngle.
      mCurrentPos = adjustPoint(mCurrentPos, mDrawInfo.mJustStop, sWAY_NONE);
      if (null != mDelegate) {
        mDelegate.onChangeAngle(this, mCurrentPos);
      }
    }
    invalidate();
    // Returning true for every event keeps the rest of the gesture coming to this view.
    return true;
  }

  /**
   * 停止点への角度補正処理.
   * @param pos 現在指定パラメータ
   * @param justStop ポイントに近い位置に強制移動するかどうか
   * @param way 0:デフォルト、1:強制プラス、2:強制マイナス
   * @return double 修正後設定パラメータ
   */
  private double adjustPoint(double pos, boolean justStop, int way) {
    // 角度がリミットを超えたら戻す
    if (null != mDrawInfo.mStopPoint && 0 < mDrawInfo.mStopPoint.size()) {
      // The first stop is taken as the minimum and the last as the maximum; this clamp applies
      // even when justStop is false.
      if (pos < mDrawInfo.mStopPoint.get(0)) {
        return mDrawInfo.mStopPoint.get(0);
      } else if (pos > mDrawInfo.mStopPoint
          .get(mDrawInfo.mStopPoint.size() - 1)) {
        return mDrawInfo.mStopPoint.get(mDrawInfo.mStopPoint.size() - 1);
      }
    }

    // 一番近い点を調べる
    if (justStop && (null != mDrawInfo.mStopPoint) && (0 < mDrawInfo.mStopPoint.size())) {
      if (1 == mDrawInfo.mStopPoint.size()) {
        return mDrawInfo.mStopPoint.get(0);
      }
      double retAngle = pos;
      for (int i = 0; i < mDrawInfo.mStopPoint.size() - 1; i++) {
        // この点以上の角度か
        if (pos >= mDrawInfo.mStopPoint.get(i)) {
          // 現状の角度からの角度差
          double diff1 = pos - mDrawInfo.mStopPoint.get(i);
          // 次の角度までの角度差
          double diff2 = mDrawInfo.mStopPoint.get(i + 1) - pos;
          // Only the pair enclosing pos gives non-negative diff1 and diff2, so that pair decides.
          // NONE takes the nearer stop, with ties going lower. MINUS snaps down only in the lower
          // third of the gap, PLUS snaps up only in the upper third, and otherwise pos is kept.
          // E.g. with stops 0,90,180 at pos 130, NONE gives 90, while MINUS (40 <= 25) and PLUS
          // (20 >= 50) both fail, so 130 stays; pos 160 with PLUS gives 180.
          if (((diff1 <= diff2) && (diff1 >= 0.0f) && (diff2 >= 0.0f) && (way == sWAY_NONE))
              || ((diff1 <= (diff2 / 2)) && (diff1 >= 0.0f) && (diff2 >= 0.0f) && (way == sWAY_MINUS))) {
            retAngle = mDrawInfo.mStopPoint.get(i);
          } else if (((diff1 >= diff2) && (diff1 >= 0.0f) && (diff2 >= 0.0f) && (way == sWAY_NONE))
              || (((diff1 / 2) >= diff2) && (diff1 >= 0.0f) && (diff2 >= 0.0f) && (way == sWAY_PLUS))) {
            retAngle = mDrawInfo.mStopPoint.get(i + 1);
          }
        }
      }
      return retAngle;
    }
    return pos;
  }

  /**
   * ２点の原点に対する角度を計算.
   * @param x1 一点目のx
   * @param y1 一点目のy
   * @param x2 二点目のx
   * @param y2 二点目のy
   * @return double 角度
   */
  private double getAngle(int x1, int y1, int x2, int y2) {
    // 背景画像の中心点
    float cX = (float) getPaddingLeft() + (mDrawInfo.mBitmap.getWidth() / 2);
    float cY = (float) getPaddingTop() + (mDrawInfo.mBitmap.getHeight() / 2);

    // The centre is the padding offset plus half the bitmap size. The angle between the two
    // centre-relative vectors comes from their dot product over the product of their lengths,
    // giving 0–180 degrees.
    Point points1 = new Point(x1 - (int) cX, y1 - (int) cY);
    Point points2 = new Point(x2 - (int) cX, y2 - (int) cY);
    double inter = points1.x * points2.x + points1.y * points2.y;
    double dis1 = Math.hypot(points1.x, points1.y);
    double dis2 = Math.hypot(points2.x, points2.y);

    double cosAngle = inter / (dis1 * dis2);
    double angle = Math.acos(cosAngle) * 180 / Math.PI;
    // The sign comes from the cross product with y growing downward: centre-relative (1,0) to
    // (0,1) gives -1, so this clockwise 90° sweep returns +90, matching setRotate's clockwise turn
    // for positive degrees.
    if ((x2 - cX) * (y1 - cY) - (x1 - cX) * (y2 - cY) <= 0.0f) {
      return angle;
    }
    return -angle;
  }

  /**
   * ノブ回転の重さ情報を取得
   * @return int 重さ
   */
  public int getKnobWeight() {
    return mDrawInfo.mWeight;
  }

  /**
   * KnobView描画・動作パラメータ
   */
  private class DrawInfo {
    // 本体バックイメージ
    public Bitmap mBitmap = null;

    /** KnobViewの安定化点リスト（各点には0～360の角度を指定） */
    public ArrayList<Double> mStopPoint = null;

    /** KnobViewの遷移制御 */
    public boolean mJustStop = false;

    /** ジョグダイアル制御 */
    public boolean mJugdial = false;

    /** ノブ回転の重さ */
    public int mWeight = 1;
    
    /**
     * When true, snapping also happens during MOVE using the drag direction; mJustStop governs
     * only the snap on release.
     */
    public boolean mAdjustOnMoving = false;
  }
}
