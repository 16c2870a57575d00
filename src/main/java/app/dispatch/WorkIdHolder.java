/*
 * Wraps one WorkId and rejects a null id at construction through requireParameter.
 */
package app.dispatch;

import model.WorkId;
import runtime.KotlinIntrinsics;

public final class WorkIdHolder {
    public final WorkId id;

    public WorkIdHolder(WorkId id) {
        KotlinIntrinsics.requireParameter(id, "id");
        this.id = id;
    }
}
