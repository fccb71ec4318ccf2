/*
 * Shows a full-screen text entry screen whose character limit, hint language and edit box size
 * come from the "ID" intent extra, with the box prefilled from GlTest2Activity's current string.
 * When OK is pressed, onClick filters and truncates the text, writes it back to GlTest2Activity
 * one character at a time, signals completion and closes the activity.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyBordActivity extends Activity  implements View.OnClickListener{

	protected EditText	m_edit;
	/**
	 * Tens digit of the ID; picks both the character limit and the edit box size.
	 */
	private int			m_type;
	/**
	 * Limit on kept characters, enforced in onClick.
	 */
	private int			m_max_char;
	/**
	 * Ones digit of the ID; 0 to 3 select Japanese, English, French or Korean hint text.
	 */
	private int			m_lang;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must run before setContentView, which Android requires for window features.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);	// アプリ名を消す
		GlTest2Activity.setLayoutFullScreen(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	// ソフトキーボード出現
		GlTest2Activity.setFullScreen(this);		// フルスクリーン化

    	// layout をクリエイトして画面にセットする
    	LinearLayout ll = new LinearLayout(this);		// クリエイト
    	ll.setOrientation(LinearLayout.VERTICAL);		// 縦並びにする
    	ll.setGravity(Gravity.CENTER);					// センタリング
     	setContentView(ll);								// 画面にセット

    	Point	dp_size = new Point();
    	GlTest2Activity.getDisplaySize(this, dp_size);		// ディスプレイサイズ取得

		// インテントされ渡されたデータ達を取得
		Intent intent = getIntent();
		// The ID packs two values, for example 21 gives type 2 and language 1, an English hint
		// with a 40 character limit; a missing extra gives 0, meaning type 0 in Japanese.
		int id = intent.getIntExtra("ID",0);
		m_type = id / 10;
		m_lang = id - m_type * 10;

		// TextViewを作成する
		TextView  tv = new TextView(this);
		// A language outside 0 to 3 leaves the hint text empty.
		if(m_type == 0){
			m_max_char = 12;
			if(m_lang == 0){// 日本語
				tv.setText("※最大文字数：12文字");
			}
			else if(m_lang == 1){// 英語
				tv.setText("※Maximum of 12 characters");
			}
			else if(m_lang == 2){// フランス語
				tv.setText("※12 caractères maximum");
			}
			else if(m_lang == 3){// 韓国語
				tv.setText("※최대문자수:12문자");
			}
		}
		else if(m_type == 1){
			m_max_char = 10;
			if(m_lang == 0){// 日本語
				tv.setText("※最大文字数：１０文字");
			}
			else if(m_lang == 1){// 英語
				tv.setText("※Maximum of 10 characters");
			}
			else if(m_lang == 2){// フランス語
				tv.setText("※10 caractères maximum");
			}
			else if(m_lang == 3){// 韓国語
				tv.setText("※최대문자수:10문자");
			}
		}
		else if(m_type == 2){
			m_max_char = 40;
			if(m_lang == 0){// 日本語
				tv.setText("※最大文字数：４０文字");
			}
			else if(m_lang == 1){// 英語
				tv.setText("※Maximum of 40 characters");
			}
			else if(m_lang == 2){// フランス語
				tv.setText("※40 caractères maximum");
			}
			else if(m_lang == 3){// 韓国語
				tv.setText("※최대문자수:40문자");
			}
		}
		tv.setTextSize(24);  // テキストサイズを２４にする。
		ll.addView(tv,  new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );

		// テキストエディタ
		m_edit = new EditText(this);
		if(m_type == 0){
			// Type 0 sizes from the display, with width from x and height from y. A 1920x1080 size
			// gives a width of 1536 and a height of 172.
			m_edit.setWidth( (int)(dp_size.x * 0.80) );
			m_edit.setHeight((int)(dp_size.y * 0.80 * 0.20) );
		}
		else if(m_type == 1){
			m_edit.setWidth( 640 );
			m_edit.setHeight( 100 );
		}
		else if(m_type == 2){
			m_edit.setWidth( 1280 );
			m_edit.setHeight( 160 );
		}
		// Prefilling with the string GlTest2Activity currently holds lets editing continue from
		// earlier input.
		m_edit.setText( GlTest2Activity.CharStrGet() );			// 文字列取得
		m_edit.setTextSize(24);						// テキストサイズを２４にする。
        LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp.setMargins( 0, 50, 0, 20 );							// マージン設定
		ll.addView( m_edit, lp);

		Button btn = new Button(this);
		btn.setWidth( 200 );
		btn.setText("OK");
		btn.setOnClickListener(this);
		ll.addView(btn, new LinearLayout.LayoutParams( LinearLayout.LayoutParams .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );

	}
	/**
	 * Only forwards to the base class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 画面回転時とキーボードスライド時の処理
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {
		CharSequence str;
		// Sized 42, above the largest limit of 40.
		char  moji_buff[] = new char[ 42 ];		// 文字列ワークバッファ 40文字以上は無し
		int moji_max;
		int moji_num;
		int n;

		str = m_edit.getText();
		for(n=0;n<42;n++)						// バッファ初期化
			moji_buff[ n ] = 0;

		moji_num = 0;							// 現在文字数クリア
		moji_max = str.length();				// 文字列最大数保存

		// Newlines and tabs are dropped and do not count toward the limit, so typed line breaks
		// cannot consume characters.
		for(n=0;n<moji_max;n++){				// 文字列展開ループ

			if(str.charAt(n) == '\n')
				continue;

			if(str.charAt(n) == '\t')
				continue;

			moji_buff[ moji_num ] = str.charAt(n);	// バッファに記憶
			moji_num++;								// 文字数カウント

			if(moji_num == m_max_char)	// 最大文字数に達したら終了
				break;
		}

		moji_max = moji_num;
		moji_num = 0;
		// After the 25th character a line break takes the next index, so 40 kept characters fill
		// 41 slots: 25 characters, the break, then 15 more.
		for(n=0;n<moji_max;n++){				// 文字列展開ループ

			GlTest2Activity.CharSet( moji_num, moji_buff[n] );

			moji_num++;

			// 25文字目の後に改行を挿入
			if(moji_num == 25){
				GlTest2Activity.CharSet( moji_num, '\n' );
				moji_num++;
			}

		}

		// The count includes any inserted break, and it is set before completion is signalled.
		GlTest2Activity.CharNumSet(moji_num);// 文字数設定
		GlTest2Activity.CharFinishSet();//		Main側に入力完了を通達

		finish();
	}

}
