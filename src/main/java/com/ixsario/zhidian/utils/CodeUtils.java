/*
 * Generates a four-character image captcha. createBitmap picks random characters, stores them in
 * the shared instance's code field, and draws them on a light bitmap with noise lines. getCode
 * later returns that same text, so a caller can compare it with what the user typed. Both calls go
 * through the one instance from getInstance, so every new picture replaces the code that getCode
 * reports.
 */
package com.ixsario.zhidian.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap 生成一个随机的验证码并把它画成图片，getCode 取回最近一次画出的验证码。
 */
public class CodeUtils {
	// Letters and digits that are easy to tell apart (no 0/O, 1/I/l).
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	/**
	 * Created lazily by getInstance and shared by every caller, together with the last code drawn.
	 */
	private static CodeUtils codeUtils;

	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120;
	private static final int HEIGHT = 50;
	private static final int FONT_SIZE = 32;
	private static final int LINE_NUMBER = 3;

	private Random random = new Random();
	/**
	 * getCode returns this initial value until createBitmap has run once.
	 */
	private String code = "";

	public static CodeUtils getInstance() {
		if (codeUtils == null) {
			codeUtils = new CodeUtils();
		}
		return codeUtils;
	}

	/**
	 * Makes a new code and returns its picture: the characters at slightly random heights, sizes
	 * and colours, crossed by a few random lines.
	 */
	public Bitmap createBitmap() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			builder.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = builder.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// Splits the width into five slots of 24 px (120 / 5), one per character plus one spare,
		// so the four characters spread across the picture.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// The skew is one of -0.5, -0.4 … 0.5, since nextInt(11) gives 0..10.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			// x lands in slot i, shifted by half a slot plus a random 0..11 px. For i = 2 this
			// gives 12 + 48 + 0..11 = 60..71. The last character starts at most 12 + 72 + 11 = 95
			// px, inside the 120 px width.
			int x = step / 2 + step * i + random.nextInt(step / 2);
			// The baseline falls between 32 (one font size down) and 49, one pixel above the
			// bottom edge.
			int y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}

		// The lines are drawn after the text, so they cross over the characters.
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * The code of the picture that createBitmap made last.
	 */
	public String getCode() {
		return code;
	}

	// A dark colour, so the characters stay readable on the light background.
	private int randomColor() {
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
