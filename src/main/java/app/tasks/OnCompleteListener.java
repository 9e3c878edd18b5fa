package app.tasks;

import androidx.annotation.NonNull;

/** Listener for receiving completion of a {@link Task}. */
public interface OnCompleteListener<ResultT> {
  /** Called when the task completes. */
  void onComplete(@NonNull Task<ResultT> result);
}
