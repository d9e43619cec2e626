/*
 * Replays a recorded board-writing sequence on a transparent SurfaceView in step with a
 * MediaPlayer's playback. setPlayData stores the parallel path, colour and type lists, paints a
 * faint background from them, allocates cacheBitmap and sets ziyuanFlag to 1. surfaceCreated
 * starts a PlayThread that shows a loading animation while ziyuanFlag is 0, an error text at 3,
 * and at 1 shows the cache, broadcasts s=1 and waits on the shared lock. Playback then walks
 * coormap from pausePlayPoint, drawing into cacheBitmap and copying it to the surface. The UI
 * thread and the PlayThread share the public fields, and use lock with isRunStop to pause and
 * resume.
 */
package com.cysaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cysaro.R;
import com.cysaro.edu.DataModel.Po;
import com.cysaro.edu.app.EduApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class MySurfaceView extends SurfaceView implements SurfaceHolder. Callback
{
    private MediaPlayer mMediaPlayer;
    /**
     * Monitor shared with the controller: PlayThread holds it for its whole run and releases it
     * only inside wait(), so callers must notify on this same object to start or resume playback.
     */
    private Object lock;
    /**
     * Points replayed in order; for each one, getTime() times 30 is compared with
     * MediaPlayer.getCurrentPosition() in milliseconds.
     */
    private ArrayList<Po> coormap;
    /**
     * Entry i is a Path when gjdTypeList.get(i) is 1 and a Rect when it is 2 or 4, read in step
     * with paintList and gjdTypeList at the same index.
     */
    public ArrayList<Object> pathList;             // 板书初始信息
    private Context context;
    public Thread playThread;
    private SurfaceHolder surfaceHolder;

    // 总high和width
    public int maxX, maxY;
    /**
     * ARGB colour for each pathList entry, used by gjdDraw when it strokes type-1 paths.
     */
    public ArrayList<Integer> paintList;
    public ArrayList<Integer> gjdPointList;        //--是集合不是int
    public ArrayList<Integer> gjdTimeList;
    /**
     * Maps a key point to how many leading pathList entries gjdDraw paints; a missing key yields
     * 0, so nothing is drawn.
     */
    public SparseIntArray gjd2pathsize;
    /**
     * While true, the replay loop parks in lock.wait(); the loop sets it itself after the last
     * point.
     */
    public boolean isRunStop = false;
    public boolean hassurface = false;
    /**
     * Pen state of the replay loop: 0 means a Path is open and the next pen point extends it, any
     * other value makes the next pen point start a new Path.
     */
    private int flag;
    /**
     * Index into coormap where replay starts or resumes; the thread writes it before pausing and
     * reads it back after waking, so a caller can move the resume point while playback is paused.
     */
    private int pausePlayPoint = 0;
    public ArrayList<Integer> gjdTypeList;
    public boolean isplay = false;
    public int ziyuanFlag = 0;   //--0,下载中;1,下载完成; 2,为播放资源; 3,下载错误

    /**
     * Screen size from EduApplication, not the view's own size; used only to place the loading
     * frames and the error text.
     */
    private int viewWidth;
    private int viewHeight;

    Canvas c1;

    /**
     * Off-screen copy of everything drawn so far, maxX by maxY; every refresh redraws it whole
     * onto the surface, because a canvas from lockCanvas does not keep earlier frames.
     */
    public Bitmap cacheBitmap;
    private OnSurfaceCreated iSurfaceCreated;

    public interface OnSurfaceCreated{
        public void OnSurfaceCreated();
    }

    /**
     * lock must be the object the controller later notifies. Z-order on top and a TRANSPARENT
     * format put the surface above the window with see-through pixels, so the background drawable
     * set in setPlayData shows beneath the strokes.
     */
    public MySurfaceView(Context con,Object lock,OnSurfaceCreated onSurfaceCreated)
    {
        super(con);
        context = con;
        this.lock = lock;
        surfaceHolder = this.getHolder();

        setZOrderOnTop(true); //--置于顶层
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);

        iSurfaceCreated = onSurfaceCreated;

        viewWidth = EduApplication.screenWidth;
        viewHeight= EduApplication.screenHeight;
    }

    /**
     * Call only after layout: the background bitmap is sized from getWidth() and getHeight(), and
     * Bitmap.createBitmap throws on a zero size. gjdTypeList and pathList must hold at least
     * paintList.size() entries.
     */
    public void setPlayData(ArrayList<Po> coormap,int maxX, int maxY,ArrayList<Object> pathList,ArrayList<Integer> paintList,ArrayList<Integer> playpointList,ArrayList<Integer> playtimeList,SparseIntArray playpoint2pathsize,ArrayList<Integer> guanjianTypeList){
        this.coormap = coormap;
        this.maxX = maxX;
        this.maxY = maxY;
        this.pathList = pathList;
        this.paintList = paintList;
        this.gjdPointList = playpointList;
        this.gjdTimeList = playtimeList;
        this.gjd2pathsize = playpoint2pathsize;
        this.gjdTypeList = guanjianTypeList;

        Bitmap backbitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_4444 );
        Canvas c= new Canvas( backbitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Integer gjdtype;
        // Type-1 paths become faint gray guides and type 2 or 4 rects are filled with the
        // surfaceviewback colour; other types are skipped.
        for (int i = 0,count = paintList.size(); i < count; i++) {  //--新初始化
            gjdtype = gjdTypeList.get(i);
            if(gjdtype==1){
                paint.setColor(getResources().getColor(R.color.gray));
                paint.setStyle(Paint.Style.STROKE); //设置空心
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
                // Alpha is set after setColor because setColor replaces the alpha too.
                paint.setAlpha(50);
                c.drawPath((Path) pathList.get(i), paint);
            }else if(gjdtype==2||gjdtype==4){
                paint.setColor(getResources().getColor(R.color.surfaceviewback));
                paint.setStyle(Paint.Style.FILL);
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
                c.drawRect((Rect)pathList.get(i), paint);
            }
        }
        c.save(Canvas.ALL_SAVE_FLAG);
        c.restore();

        this.setBackgroundDrawable(new BitmapDrawable(getResources(),backbitmap));

        // Sized by the recording's extent, not the view; the cache is drawn at 0,0, so anything
        // beyond the view is clipped.
        cacheBitmap = Bitmap.createBitmap(maxX, maxY, Config.ARGB_4444 );
        // On its next pass PlayThread sees 1, leaves the loading animation, shows the cache and
        // broadcasts that it is ready.
        ziyuanFlag = 1;  //--这样surfaceview就是知道下载结束,进入播放块
    }

    public void setmMediaPlayer(MediaPlayer mMediaPlayer){
        this.mMediaPlayer = mMediaPlayer;
    }

    /**
     * Rebuilds the cache from scratch for a key point, then shows it at once. Example: if
     * gjd2pathsize maps point 4 to 7, the cache is cleared and the first 7 pathList entries are
     * painted. PlayThread also calls this, with 0, when it resumes at the start.
     */
    public void setPausePlayPoint(int point){
        pausePlayPoint = point;

        Canvas c= new Canvas( cacheBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR sets every pixel to fully transparent, which is needed because gjdDraw only paints
        // over or punches out existing pixels.
        c.drawColor(Color.TRANSPARENT, Mode.CLEAR);

        int pathsize = gjd2pathsize.get(point);
        gjdDraw(pathsize, c);

        c.save(Canvas.ALL_SAVE_FLAG);
        c.restore();

        // lockCanvas returns null while no surface exists; the cache is still updated and appears
        // on the next refresh.
        c1 = surfaceHolder.lockCanvas();
        if(c1!=null){
            c1.drawColor(Color.TRANSPARENT, Mode.CLEAR);// 清除画布颜色，全透明
            c1.drawBitmap(cacheBitmap, 0, 0, new Paint()); // ----关键,view显示
            surfaceHolder.unlockCanvasAndPost(c1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float npx = event.getX();
        float npy = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Intent intent = new Intent();
                intent.setAction("UPDATEUIFLAG_HOMEWORKANSWER");
                HashMap<String, Integer> rtnintmap = new HashMap<>();
                rtnintmap.put("s", 3); //-----1:开始播放板书和音频；2:播放结束停止;3:多媒体视图被点击,可能要重播
                rtnintmap.put("x", (int)npx); //---视频点击事件坐标
                rtnintmap.put("y", (int)npy);
                intent.putExtra("rtn", rtnintmap);
                context.sendBroadcast(intent);

                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds lock for the whole run; wait() releases it. First it loops on ziyuanFlag, then it
     * replays coormap from pausePlayPoint. An interrupt ends it.
     */
    public class PlayThread implements Runnable {

        /**
         * Waits in the first loop until data is ready and the controller signals, then replays
         * points, pausing whenever isRunStop is set.
         */
        @Override
        public void run() {
            // Thread.sleep inside this block keeps the monitor, so a thread that synchronizes on
            // lock blocks until this one sleeps out and reaches wait().
            synchronized (lock) {
                Path path = null;
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);// 设置空心
                paint.setStrokeWidth(3);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);


                // Five frames cycled as a loading animation; at 200 ms each, a full cycle takes
                // one second.
                Bitmap[] xiazaibtis = new Bitmap[5];
                xiazaibtis[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.p111);
                xiazaibtis[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.p222);
                xiazaibtis[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.p333);
                xiazaibtis[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.p444);
                xiazaibtis[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.p555);
                int xiazaiindex = 0;

                while (true){
                    // surfaceDestroyed interrupts this thread; the flag is checked here and also
                    // ends any sleep or wait.
                    if (Thread.currentThread().isInterrupted()) return; //--画布已销毁,结束线程
                    if(ziyuanFlag==0){
                        if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                            c1 = surfaceHolder.lockCanvas();

                            if(c1!=null){
                                c1.drawColor(Color.TRANSPARENT, Mode.CLEAR);// 清除画布颜色，全透明

                                paint.setAlpha(100);
                                // Frames are drawn at alpha 100, 70 px left of and 65 px above the
                                // screen centre; xiazaiindex wraps from 4 back to 0.
                                c1.drawBitmap(xiazaibtis[xiazaiindex], viewWidth / 2 - 70, viewHeight / 2 - 65, paint);

                                surfaceHolder.unlockCanvasAndPost(c1);

                                xiazaiindex++;
                                if (xiazaiindex == 5) xiazaiindex = 0;

                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    }else if(ziyuanFlag==3){
                        // The error text is drawn once and the thread ends; while no canvas can be
                        // locked it keeps retrying.
                        if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                            c1 = surfaceHolder.lockCanvas();

                            if(c1!=null){
                                c1.drawColor(Color.TRANSPARENT, Mode.CLEAR);// 清除画布颜色，全透明

                                paint.setTextSize(30);
                                paint.setStrokeWidth(2);
                                c1.drawText("下载数据错误.", viewWidth / 2 - 70, viewHeight / 2 - 65, paint);
                                surfaceHolder.unlockCanvasAndPost(c1);

                                return; //--提示画出后结束线程
                            }
                        }
                    }else if(ziyuanFlag==1){
                        // The loading frames are no longer needed once the data has arrived.
                        xiazaibtis = null;
                        try {
                            // 初始化板书资源
                            if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                                c1 = surfaceHolder.lockCanvas();

                                if(c1!=null){
                                    c1.drawColor(Color.TRANSPARENT, Mode.CLEAR);// 清除画布颜色，全透明
                                    // SRC copies the cache pixels, transparency included, instead
                                    // of blending them; alpha is set back to 255 because the
                                    // loading branch left it at 100.
                                    paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                                    paint.setAlpha(255); // 放开
                                    c1.drawBitmap(cacheBitmap, 0, 0, paint);
                                    surfaceHolder.unlockCanvasAndPost(c1);
                                }
                            }

                            Intent intent = new Intent();
                            intent.setAction("UPDATEUIFLAG_HOMEWORKANSWER");
                            HashMap<String, Integer> rtnintmap = new HashMap<>();
                            rtnintmap.put("s", 1); //-----1:开始播放板书和音频；2:播放结束停止;3:多媒体视图被点击,可能要重播
                            intent.putExtra("rtn", rtnintmap);
                            context.sendBroadcast(intent);

                            // wait() releases lock. After a notify the loop reads ziyuanFlag
                            // again: if it is still 1, it redraws, broadcasts and waits again, so
                            // the notifier must first set a value other than 0, 1 or 3 to reach
                            // playback.
                            lock.wait(); //--把资源传给activity,并等待信号开始播放
                        } catch (InterruptedException e) {
                            return;
                        }
                    }else{
                        break;
                    }
                }

                // Any nonzero value makes the first pen point open a new Path.
                flag = 9;
                isplay = true;
                ziyuanFlag = 2;
                Po p = null;
                int size = coormap.size(), currenttime, currentPosition;
                // i is advanced only at the bottom and wraps to 0 after the last point, so the
                // loop runs until interrupted; isplay is reset below only when pausePlayPoint is
                // already at or past size.
                for (int i = pausePlayPoint; i < size; ){
                    // A while, so the thread waits again if isRunStop is still set after a wake.
                    // The index is saved before waiting and read back after, and a resume at 0
                    // clears the board back to the first key point's state.
                    while(isRunStop){
                        try {
                            pausePlayPoint = i;
                            lock.wait();
                            i = pausePlayPoint;
                            if(i==0){
                                setPausePlayPoint(0);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                    currentPosition = mMediaPlayer.getCurrentPosition();
                    System.out.println("---------------"+currentPosition);

                    int sleeptime = 0;
                    // Example: getTime() 100 gives 3000 ms; with the player playing at 2500 ms,
                    // the thread sleeps 500 ms. If the player is paused or already past, there is
                    // no wait and points draw immediately.
                    currenttime = coormap.get(i).getTime() * 30;
                    if(currentPosition < currenttime && mMediaPlayer.isPlaying()){  //--等到音频播放到该点的时间
                        sleeptime = currenttime - currentPosition;
                    }
                    if(sleeptime<0) sleeptime = 0;

                    try {
                        Thread.sleep(sleeptime);
                    } catch (InterruptedException e) {
                    return;
                    }

                    p = coormap.get(i);
                    int cuttag = p.getCut();
                    int typetag = p.getType();
                    // The pair getCut()/getType() selects the action: 0/2 pen down, -1 small
                    // erase, 1/0 pen up, 2/0 rectangle clear, 1/2 stroke point.
                    if (cuttag == 0 && typetag == 2){
                        flag = 1; // 在抬笔之前无数的down点
                    }
                    else if (cuttag == -1){
                        flag = 2; // 擦除小块区域
                        if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                            c1 = surfaceHolder.lockCanvas();
                            if(c1!=null){
                                paint.setColor(getResources().getColor(R.color.surfaceviewback));
                                Canvas c = new Canvas(cacheBitmap);
                                // SRC_IN with a fill replaces only pixels that already have ink
                                // with the background colour, leaving transparent areas
                                // transparent; the square is 18 by 18 px from the point.
                                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                                Rect rect = new Rect(p.getP().x, p.getP().y, p.getP().x + 18, p.getP().y + 18);
                                paint.setStyle(Paint.Style.FILL);
                                c.drawRect(rect, paint);
                                c.save(Canvas.ALL_SAVE_FLAG);
                                c.restore();

                                paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                                c1.drawBitmap(cacheBitmap, 0, 0, paint);
                                surfaceHolder.unlockCanvasAndPost(c1);
                            }
                        }
                    }
                    else if (cuttag == 1 && typetag == 0){
                        flag = 3; // 抬笔
                    }
                    else if(cuttag == 2 && typetag == 0) {
                        flag = 4;   // 清除矩形
                        if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                            c1 = surfaceHolder.lockCanvas();
                            if(c1!=null){
                                paint.setColor(getResources().getColor(R.color.surfaceviewback));
                                Canvas c = new Canvas(cacheBitmap);
                                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                                // The previous point is the rectangle's opposite corner, so a
                                // rectangle-clear point must not be the first entry in coormap.
                                Po startpo = coormap.get(i - 1);
                                Rect rect = new Rect(startpo.getP().x, startpo.getP().y, p.getP().x, p.getP().y);
                                paint.setStyle(Paint.Style.FILL);
                                c.drawRect(rect, paint);
                                c.save(Canvas.ALL_SAVE_FLAG);
                                c.restore();

                                paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                                c1.drawBitmap(cacheBitmap, 0, 0, paint);
                                surfaceHolder.unlockCanvasAndPost(c1);
                            }
                        }
                    }
                    else if (cuttag == 1 && typetag == 2) {
                        // The first stroke point only opens a Path. Each later point adds a
                        // segment, and the whole accumulated Path is stroked onto the cache again.
                        if (flag != 0) {
                            path = new Path();
                            path.moveTo(p.getP().x, p.getP().y);
                            flag = 0;
                        } else {
                            path.lineTo(p.getP().x, p.getP().y);   //---画线

                            if (surfaceHolder.getSurface().isValid()) {// 防止画布被破坏
                                c1 = surfaceHolder.lockCanvas();   //--resfresh canvas

                                if(c1!=null){
                                    c1.drawColor(Color.TRANSPARENT, Mode.CLEAR); // TRANSPARENT,透明色
                                    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));

                                    int color = p.getColor();
                                    // setColor takes the point's colour including its alpha.
                                    paint.setColor(color);
                                    paint.setStyle(Paint.Style.STROKE);
                                    Canvas c = new Canvas(cacheBitmap);  //--每次用paint画出一个path
                                    c.drawPath(path, paint);
                                    c.save(Canvas.ALL_SAVE_FLAG);
                                    c.restore();
                                    paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
                                    c1.drawBitmap(cacheBitmap, 0, 0, paint);
                                    surfaceHolder.unlockCanvasAndPost(c1);
                                }
                            }

                            path.moveTo(p.getP().x, p.getP().y);
                        }
                    }

                    // At the last point, playback stops, the audio rewinds and s=2 is broadcast.
                    // With i reset to 0, the next pass parks in the isRunStop wait with
                    // pausePlayPoint 0.
                    if(i==size-1){
                        isRunStop = true;
                        i = 0;
                        mMediaPlayer.pause();
                        mMediaPlayer.seekTo(0);  //---播放结束,音频停止
                        Intent intent = new Intent();
                        intent.setAction("UPDATEUIFLAG_HOMEWORKANSWER");
                        HashMap<String, Integer> rtnintmap = new HashMap<>();
                        rtnintmap.put("s", 2); //-----1:开始播放板书和音频；2:播放结束停止;3:多媒体视图被点击,可能要重播
                        intent.putExtra("rtn", rtnintmap);
                        context.sendBroadcast(intent);
                    } else {
                        i++;
                    }
                }
                isplay = false;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hassurface = true;
        playThread = new Thread(new PlayThread());
        playThread.start();
        iSurfaceCreated.OnSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hassurface = false;
        playThread.interrupt(); //--surfaceCreated 会另起线程
    }

    /**
     * Paints the first pathsize entries in order, so later entries cover earlier ones. Example:
     * types 1,2,1 stroke path 0, punch out rect 1, then stroke path 2 over it. pathsize must not
     * exceed the lengths of the three lists.
     */
    public void gjdDraw(int pathsize, Canvas c){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Integer gjdtype;
        Integer colornum;
        for (int i = 0; i < pathsize; i++) {
            colornum = paintList.get(i);
            gjdtype = gjdTypeList.get(i);
            if(gjdtype==1){
                paint.setColor(colornum);
                paint.setStyle(Paint.Style.STROKE); //设置空心
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
                c.drawPath((Path) pathList.get(i), paint);
            }else if(gjdtype==2||gjdtype==4){
                // DST_OUT removes cache pixels under the rect in proportion to the paint's alpha;
                // the colour is left over from the last type-1 entry, or is the default opaque
                // black.
                paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                paint.setStyle(Paint.Style.FILL);
                c.drawRect((Rect)pathList.get(i), paint);
            }
        }
    }
}
