package app.tasks;

/** Listener called when a {@link Task} completes successfully. */
public interface OnSuccessListener<ResultT> {
  void onSuccess(ResultT result);
}
