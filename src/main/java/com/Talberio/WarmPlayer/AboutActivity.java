/*
 * Shows an about screen whose buttons return to MainActivity, open fixed web addresses through
 * ACTION_VIEW intents, or copy a mail address to the clipboard. onCreate inflates the layout,
 * looks up each view and attaches one inner listener object per view; the listeners read the
 * activity's view fields, so those fields must be assigned in onCreate before any click arrives.
 * The small image view miniWarma is shared by several listener classes that swap its drawable and
 * start CountDownTimer subclasses whose onFinish puts the warma_hear drawable back.
 */
package com.Talberio.WarmPlayer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class AboutActivity extends Activity
{

    private ImageButton toMain;
    private ImageButton warma;
    private Button bilibili;
    private Button mail;
    private Button weibo;
    private Button homePage;
    /**
     * The image the click reactions change; it is bound to R.id.warma, while the warma field above
     * is bound to R.id.warmaPage.
     */
    private ImageButton miniWarma;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise each lookup returns null and the
        // listener registration below throws.
        setContentView(R.layout.about);

        //控件
        toMain = findViewById(R.id.toMain);

        warma = findViewById(R.id.warmaPage);

        homePage = findViewById(R.id.homePage);

        bilibili = findViewById(R.id.bilibili);

        weibo = findViewById(R.id.weibo);

        mail = findViewById(R.id.mail);

        miniWarma = findViewById(R.id.warma);



        //注册按钮监听
        toMain.setOnClickListener(new BackToMainListener());

        warma.setOnClickListener(new WarmaPageListener());

        homePage.setOnClickListener(new HomePageListener());

        bilibili.setOnClickListener(new BilibiliListener());

        weibo.setOnClickListener(new WeiboListener());

        mail.setOnClickListener(new MailListener());

        // miniWarma keeps this one MiniWarmaListener for the activity's life, so its click count
        // adds up across every click on this screen.
        miniWarma.setOnClickListener(new MiniWarmaListener());

    }



/*---------**/
/*- 监听器 -*/
/*----------*/

    //返回主界面
    class  BackToMainListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // A new MainActivity is started without finishing this one, so the about screen stays
            // on the back stack.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // overridePendingTransition has to follow startActivity directly to replace the
            // default switch animation with next_page and last_page.
            overridePendingTransition(R.anim.next_page,R.anim.last_page);
        }


    }


    //点击提示
    class ToastListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            miniWarma.setImageResource(R.drawable.warma_nan);
            Toast.makeText(AboutActivity.this,"？",Toast.LENGTH_LONG * 3).show();
            miniWarma.setImageResource(R.drawable.warma_hear);
        }


    }

    //延时点击提示
    class NanListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            miniWarma.setImageResource(R.drawable.warma_nan);
            // With both the span and the interval at 1000 ms, the timer serves only as a
            // one-second delay before onFinish restores warma_hear.
            new ResetTimer(1000,1000).start();


        }



        /**
         * onTick is left empty because only the delayed onFinish is wanted; the callback runs on
         * the thread that started the timer.
         */
        class ResetTimer extends CountDownTimer
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public ResetTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }

    }

    //计时点击
    class CountingListener implements View.OnClickListener
    {
        /**
         * Counts ticks of CountTimer rather than clicks, and nothing lowers it, so once it reaches
         * 10 every later click takes the warma_pinaple branch.
         */
        private int count = 0;

        @Override
        public void onClick(View v)
        {
            // How fast this threshold is reached depends on how many ticks each one-second
            // CountTimer delivers.
            if (count >= 10)
            {
                miniWarma.setImageResource(R.drawable.warma_pinaple);
                new ResetTimer(1000,1000).start();
                return;
            }

            miniWarma.setImageResource(R.drawable.warma_nan);
            new CountTimer(1000,1000).start();
        }

        
        
        //重置
        class ResetTimer extends CountDownTimer
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public ResetTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }
        
        
        
        //计时
        class CountTimer extends CountDownTimer
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // The only place count grows.
                count++;
            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public CountTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }

    }

    //和麻的页面
    class WarmaPageListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // ACTION_VIEW with an https Uri lets the system choose a browser or app that handles
            // the link; startActivity throws ActivityNotFoundException if nothing can.
            Uri uri = Uri.parse("https://b23.tv/OkCuKte");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }


    }

    //首页
    class HomePageListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Same pattern as WarmaPageListener, with a different address.
            Uri uri = Uri.parse("https://homepage.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }


    }

    //bilibili
    class BilibiliListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Uri uri = Uri.parse("https://b23.tv/example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }


    }

    //微博
    class WeiboListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Uri uri = Uri.parse("https://weibo.com/u/0000000000");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }


    }

    //邮箱复制
    class MailListener implements View.OnClickListener
    {

        /**
         * The initializer runs when the listener is constructed inside onCreate, after
         * super.onCreate, so the activity can already resolve system services.
         */
        private ClipboardManager cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        @Override
        public void onClick(View v)
        {
            Toast.makeText(AboutActivity.this,"已复制E-Mail地址",5).show();
            // newPlainText pairs a label with the text, and setPrimaryClip replaces whatever the
            // clipboard held before.
            ClipData cd = ClipData.newPlainText("label", "author@mail.example");
            cb.setPrimaryClip(cd);
        }


    }

    //小麻
    class MiniWarmaListener implements View.OnClickListener
    {
        /**
         * Counts every click since the activity was created and is never lowered, so from the 20th
         * click on each click stays in the first branch.
         */
        private int count = 0;

        /**
         * Holds the timer started by the latest click so the next click can cancel it.
         */
        private CountDownTimer mCountDownTimer = null;


        @Override
        public void onClick(View v)
        {
            miniWarma.setImageResource(R.drawable.warma_hear);

            //取消上一次倒计时
            if (mCountDownTimer != null)
            {
                // Cancelling keeps an earlier timer from restoring warma_hear while clicks
                // continue; the image returns to warma_hear 1.5 s after the last click.
                mCountDownTimer.cancel();
            }

            count++;


            //点击达到20次
            if (count >= 20)
            {
                miniWarma.setImageResource(R.drawable.warma_pinaple);

                mCountDownTimer = new ResetTimer(1500, 1500).start();

            }
            //点击10到19次
            else if (count >= 10 && count < 20)
            {
                miniWarma.setImageResource(R.drawable.warma_pinaple);

                mCountDownTimer = new ReleaseTimer(1500, 1500).start();

            }
            //正常
            else
            {
                miniWarma.setImageResource(R.drawable.warma_nan);

                mCountDownTimer = new IdleTimer(1500, 1500).start();
            }
        }


        //计时器
        class ResetTimer extends CountDownTimer
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public ResetTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }

        /**
         * Behaves like ResetTimer: no work per tick and warma_hear restored on finish; the three
         * timer classes differ only in which branch of onClick creates them.
         */
        class ReleaseTimer extends CountDownTimer
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public ReleaseTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }

        class IdleTimer extends CountDownTimer
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                miniWarma.setImageResource(R.drawable.warma_hear);
            }

            public IdleTimer(long millisInFuture, long countDownInterval)
            {
                super(millisInFuture, countDownInterval);
            }

        }
    }
}
