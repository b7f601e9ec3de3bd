/*
 * Builds the launcher activity under Robolectric with native graphics and checks that it opens on
 * the pager's first page, with the signup button and password field shown. It then draws the whole
 * decor view into a bitmap, writes that as a PNG and prints every visible text. The text walk goes
 * depth-first and drops hidden subtrees. For each TextView it writes the text, or the hint in
 * brackets when the text is empty.
 */
package com.mivinex.opal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher as the manifest declares it, renders its window to target/start.png and
 * prints the texts on screen. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void launcherShowsTheSignupForm() throws Exception {
        MainActivityBusiness activity = Robolectric.buildActivity(MainActivityBusiness.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(0, activity.viewPager.getCurrentItem());
        View signup = root.findViewById(R.id.signupImageButton);
        assertTrue(signup != null && signup.isShown());
        assertTrue(root.findViewById(R.id.signupPassword).isShown());

        // The bitmap is sized to the laid-out decor view; native graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder("On screen:");
        collectTexts(root, texts);
        System.out.println(texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not shown or has no visible area on screen is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Non-empty text wins; the hint is printed, bracketed, only when the text is empty and
            // a hint is set.
            if (text.length() > 0) {
                out.append("\n  ").append(text);
            } else if (hint != null) {
                out.append("\n  [").append(hint).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
