package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * An asynchronous result that settles once, either with a value or with an exception. Listeners
 * can be added before or after it settles and are still notified; TaskImpl supplies the behaviour.
 */
public abstract class Task<ResultT> {
    @NonNull
    public abstract Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener);

    @NonNull
    public abstract Task<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener failureListener);

    @NonNull
    public abstract Task<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> successListener);

    @Nullable
    public abstract Exception getException();

    /**
     * In TaskImpl this fails before completion, and after a failure it throws a
     * RuntimeExecutionException that wraps the stored exception.
     */
    @NonNull
    public abstract ResultT getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
