package androidx.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FragmentFamilyTest {
    public static class Box extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout box = new FrameLayout(inflater.getContext());
            box.addView(new FrameLayout(inflater.getContext()));
            box.getChildAt(0).setId(android.R.id.content);
            return box;
        }
    }

    @Test
    public void fragmentTagIsAddedAtOnceAndChildReplaceFillsTheParentsContainer() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.name, Box.class.getName())
                .addAttribute(android.R.attr.id, "@android:id/list").build();
        View view = activity.onCreateView(new LinearLayout(activity), "fragment", activity, attrs);
        Box outer = (Box) activity.getSupportFragmentManager().findFragmentById(android.R.id.list);
        assertSame(outer.getView(), view);
        assertEquals(Fragment.RESUMED, outer.mState);

        Box first = new Box();
        Box second = new Box();
        outer.getChildFragmentManager().beginTransaction().add(android.R.id.content, first).commit();
        outer.getChildFragmentManager().beginTransaction().replace(android.R.id.content, second).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(second), outer.getChildFragmentManager().getFragments());
        assertFalse(first.isAdded());
        assertSame(outer, second.getParentFragment());
        assertSame(second.getView(), ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(Fragment.RESUMED, second.mState);
    }
}
