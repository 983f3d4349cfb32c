// Stand-in for the support library's FragmentManager: a small working fragment host for one
// activity. As in the real one, commit() and popBackStack() are queued and run on the main thread
// right after the current message; executePendingTransactions() and popBackStackImmediate() run
// them at once. A fragment never goes past the state of its activity.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final FragmentActivity mActivity;
    // Fragments shown now, in the order they were added.
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    // Fragments attached to the activity: the added ones and those kept for the back stack.
    final ArrayList<Fragment> mActive = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    final ArrayList<Runnable> mPending = new ArrayList<>();
    final Handler mHandler = new Handler(Looper.getMainLooper());
    int mHostState = Fragment.INITIALIZING;
    boolean mExecuting;

    final Runnable mExecPending = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        if (mExecuting) {
            return false;
        }
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        return didSomething;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackState();
            }
        });
    }

    public boolean popBackStackImmediate() {
        if (mExecuting) {
            throw new IllegalStateException("Recursive entry to executePendingTransactions");
        }
        executePendingTransactions();
        mExecuting = true;
        try {
            return popBackStackState();
        } finally {
            mExecuting = false;
        }
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (tag.equals(mActive.get(i).mTag)) {
                return mActive.get(i);
            }
        }
        return null;
    }

    void enqueue(Runnable action) {
        mPending.add(action);
        mHandler.removeCallbacks(mExecPending);
        mHandler.post(mExecPending);
    }

    boolean popBackStackState() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).popOps();
        return true;
    }

    void addFragment(Fragment f) {
        if (mAdded.contains(f)) {
            return;
        }
        mAdded.add(f);
        f.mAdded = true;
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        f.mFragmentManager = this;
        moveToState(f);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f);
    }

    // Brings a fragment to the state it should have now: that of the activity when added, only
    // created (no view) when kept for the back stack, gone otherwise.
    void moveToState(Fragment f) {
        int target;
        if (f.mAdded) {
            target = mHostState;
        } else if (f.mBackStackNesting > 0) {
            target = Math.min(mHostState, Fragment.CREATED);
        } else {
            target = Fragment.INITIALIZING;
        }
        if (f.mState < target) {
            if (f.mState == Fragment.INITIALIZING) {
                f.mActivity = mActivity;
                f.mFragmentManager = this;
                f.mState = Fragment.CREATED;
                f.onAttach(mActivity);
                f.onCreate(null);
            }
            if (f.mState == Fragment.CREATED && target > Fragment.CREATED) {
                ViewGroup container = null;
                if (f.mContainerId != 0) {
                    container = (ViewGroup) mActivity.findViewById(f.mContainerId);
                    if (container == null) {
                        throw new IllegalArgumentException("No view found for id 0x"
                                + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                    }
                }
                f.mContainer = container;
                f.mView = f.onCreateView(LayoutInflater.from(mActivity), container, null);
                if (f.mView != null && container != null) {
                    container.addView(f.mView);
                }
                f.mState = Fragment.ACTIVITY_CREATED;
                f.onActivityCreated(null);
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && target > Fragment.ACTIVITY_CREATED) {
                f.mState = Fragment.STARTED;
                f.onStart();
            }
            if (f.mState == Fragment.STARTED && target > Fragment.STARTED) {
                f.mState = Fragment.RESUMED;
                f.onResume();
            }
        } else if (f.mState > target) {
            if (f.mState == Fragment.RESUMED) {
                f.mState = Fragment.STARTED;
                f.onPause();
            }
            if (f.mState == Fragment.STARTED && target < Fragment.STARTED) {
                f.mState = Fragment.ACTIVITY_CREATED;
                f.onStop();
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && target < Fragment.ACTIVITY_CREATED) {
                f.mState = Fragment.CREATED;
                f.onDestroyView();
                if (f.mView != null && f.mContainer != null) {
                    f.mContainer.removeView(f.mView);
                }
                f.mView = null;
                f.mContainer = null;
            }
            if (f.mState == Fragment.CREATED && target < Fragment.CREATED) {
                f.mState = Fragment.INITIALIZING;
                f.onDestroy();
                f.onDetach();
                f.mActivity = null;
                f.mFragmentManager = null;
            }
        }
        if (f.mState == Fragment.INITIALIZING) {
            mActive.remove(f);
        }
    }

    // Called by FragmentActivity as it goes through its own lifecycle.
    void dispatchState(int state) {
        mHostState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f);
        }
    }
}
