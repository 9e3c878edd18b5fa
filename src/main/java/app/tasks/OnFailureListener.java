package app.tasks;

import androidx.annotation.NonNull;

/** Listener called when a {@link Task} fails with an exception. */
public interface OnFailureListener {
  void onFailure(@NonNull Exception exception);
}
