package app.tasks;

/**
 * Joins the success and failure callbacks so that one object can be added for both outcomes.
 */
interface CompletionListener extends OnSuccessListener, OnFailureListener {
}
