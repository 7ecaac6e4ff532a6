/*
 * Tests a ParentJob by kind: 0 defers to JobUtils.rootOf, while 1 and any other kind inspect its
 * state's handle.
 */
package app.filter

import types.impl.JobUtils
import types.impl.ParentJob
import types.model.Leaf
import types.model.Wrapper

class TypeCheckPredicate(val kind: Int) : Function1<Any?, Boolean> {
    override fun invoke(block: Any?): Boolean {
        return when (kind) {
            0 -> JobUtils.rootOf(block as ParentJob)
            // Kind 1 needs a Wrapper whose target is a Leaf; other kinds accept either type
            // directly.
            1 -> (block as ParentJob).state.handle.let { it is Wrapper && it.target is Leaf<*> }
            else -> (block as ParentJob).state.handle.let { it is Leaf<*> || it is Wrapper }
        }
    }

    companion object {
        val TRANSFORM_ONLY = TypeCheckPredicate(0)
        val IS_TYPED_VIEW = TypeCheckPredicate(1)
        val HAS_TYPED_ITEM = TypeCheckPredicate(2)
    }
}
