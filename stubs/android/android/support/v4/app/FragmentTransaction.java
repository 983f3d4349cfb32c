// Stand-in for the support library's FragmentTransaction: replace and remove operations run by
// FragmentManager after commit(). When added to the back stack it keeps what each replace
// removed, so popping it puts the previous fragments back.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    static final int OP_REPLACE = 1;
    static final int OP_REMOVE = 2;

    static class Op {
        int cmd;
        int containerId;
        Fragment fragment;
        final ArrayList<Fragment> removed = new ArrayList<>();
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        fragment.mContainerId = containerViewId;
        fragment.mTag = tag;
        fragment.mFragmentManager = mManager;
        Op op = new Op();
        op.cmd = OP_REPLACE;
        op.containerId = containerViewId;
        op.fragment = fragment;
        mOps.add(op);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        Op op = new Op();
        op.cmd = OP_REMOVE;
        op.fragment = fragment;
        mOps.add(op);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    // Queues the transaction; it runs on the main thread right after the current message.
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                runOps();
            }
        });
        return -1;
    }

    void runOps() {
        for (Op op : mOps) {
            if (op.cmd == OP_REPLACE) {
                op.removed.clear();
                for (Fragment f : new ArrayList<>(mManager.mAdded)) {
                    if (f.mContainerId == op.containerId && f != op.fragment) {
                        op.removed.add(f);
                    }
                }
                if (mAddToBackStack) {
                    bumpNesting(op, 1);
                }
                for (Fragment f : op.removed) {
                    mManager.removeFragment(f);
                }
                mManager.addFragment(op.fragment);
            } else {
                if (mAddToBackStack) {
                    bumpNesting(op, 1);
                }
                mManager.removeFragment(op.fragment);
            }
        }
        if (mAddToBackStack) {
            mManager.mBackStack.add(this);
        }
    }

    // Undoes the operations, last first.
    void popOps() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            bumpNesting(op, -1);
            if (op.cmd == OP_REPLACE) {
                mManager.removeFragment(op.fragment);
                for (Fragment f : op.removed) {
                    mManager.addFragment(f);
                }
            } else {
                mManager.addFragment(op.fragment);
            }
        }
    }

    private static void bumpNesting(Op op, int amount) {
        op.fragment.mBackStackNesting += amount;
        for (Fragment f : op.removed) {
            f.mBackStackNesting += amount;
        }
    }
}
