// Stand-in for Fragmentation's SupportActivity (not served by the registry): starts fragments over the top one, with a back stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    private FragmentAnimator fragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAnimator(onCreateFragmentAnimator());
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return null;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    /**
     * Hides the top fragment and adds toFragment to the same container, on the back stack. With
     * SINGLETASK an added instance of its class is brought back by popping what was started after it.
     */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = (Fragment) getTopFragment();
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        Fragment old = find(to.getClass());
        if (launchMode == ISupportFragment.SINGLETASK && old != null) {
            if (old != top) fm.popBackStack(tag, 0);
            return;
        }
        FragmentAnimator animator = to instanceof SupportFragment && ((SupportFragment) to).getFragmentAnimator() != null
                ? ((SupportFragment) to).getFragmentAnimator() : fragmentAnimator;
        FragmentTransaction transaction = fm.beginTransaction();
        if (animator != null) {
            transaction.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        if (top != null) transaction.hide(top);
        transaction.add(top != null ? top.getId() : android.R.id.content, to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** The last added fragment that is visible. */
    public ISupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) return (ISupportFragment) f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) find(fragmentClass);
    }

    private Fragment find(Class<?> fragmentClass) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getClass() == fragmentClass) return f;
        }
        return null;
    }
}
