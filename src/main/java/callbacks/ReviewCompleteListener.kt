package callbacks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import org.belrenex.app.MainActivity

/** Launches the review flow when the request succeeded; a failed request launches nothing. */
class ReviewCompleteListener(private val activity: MainActivity) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) activity.manager.launchReviewFlow(activity, task.result)
    }
}
