// Stand-in for Huawei's Tasks (com.huawei.hmf.tasks), which is not served: waits for a task, which
// here has finished already.
package com.huawei.hmf.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    /** The task's result, or an ExecutionException with the exception it failed with. */
    public static <T> T await(Task<T> task) throws ExecutionException {
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
