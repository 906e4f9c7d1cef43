/*
 * Binds one creation card to a CreationModel through a single observable integer read from
 * getCount. The value sets the rating bar and decides whether the inner container shows. Bit 1 in
 * mDirtyFlags marks a count change, 2 a model from setArticle and 4 invalidateAll, and mask 7
 * covers all three, so any change rewrites both views together.
 */
package com.elvador.sequence.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import com.selnelio.fragment.article.CreationModel;

public class CreationItemBinding extends ViewDataBinding {
    private long mDirtyFlags = -1;
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final CardView cardView;
    @NonNull
    private final RatingBar ratingView;
    @NonNull
    private final LinearLayout container;
    @Nullable
    private CreationModel mArticle;

    public CreationItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot for the count and three views from mapBindings; the card itself is
        // cast and untagged but takes no data.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.ratingView = (RatingBar) bindings[1];
        this.ratingView.setTag(null);
        this.container = (LinearLayout) bindings[2];
        this.container.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is the full-invalidation bit; mask 7 includes it, so the first pass sets both the
            // rating and the container.
            this.mDirtyFlags = 4L;
        }

        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean pending;
            if (this.mDirtyFlags != 0L) {
                pending = true;
            } else {
                pending = false;
            }

            return pending;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 7 is taken and passed to setArticle; other ids return false.
        if (7 == variableId) {
            this.setArticle((CreationModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setArticle(@Nullable CreationModel Article) {
        this.mArticle = Article;
        synchronized (this) {
            // Bit 2 makes the next pass fetch the count observable from the new model and
            // re-register slot 0.
            this.mDirtyFlags |= 2L;
        }

        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only one registered, so every other localFieldId is ignored.
                changed = this.onChangeArticleRating((ObservableInt) object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    private boolean onChangeArticleRating(ObservableInt ArticleRating, int fieldId) {
        boolean changed;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Bit 1 is set only for fieldId 0; any other id returns false.
                    this.mDirtyFlags |= 1L;
                }

                changed = true;
                break;
            default:
                changed = false;
        }

        return changed;
    }

    @Override
    protected void executeBindings() {
        int articleRating0 = 0;
        ObservableInt articleRating1 = null;
        int articleRating2 = 0;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Read and cleared under one lock so a change arriving during the pass is kept for the
            // next.
            this.mDirtyFlags = 0L;
        }

        CreationModel Article = this.mArticle;
        if ((dirtyFlags & 7L) != 0L) {
            if (Article != null) {
                articleRating1 = Article.getCount();
            }

            // Slot 0 follows the current model's count, or no observable when the model is null,
            // which leaves the count at 0.
            this.updateRegistration(0, articleRating1);
            if (articleRating1 != null) {
                articleRating2 = articleRating1.get();
            }

            // A missing model counts as zero, so with no article the rating shows 0 and the
            // container stays visible.
            boolean noRating = articleRating2 == 0;
            if ((dirtyFlags & 7L) != 0L) {
                if (noRating) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            // The container is only shown while the count is zero
            if (!noRating) {
                articleRating0 = View.GONE;
            }
        }

        if ((dirtyFlags & 7L) != 0L) {
            // The int count becomes the rating as a float: a count of 4 sets 4.0 on the bar and,
            // being nonzero, hides the container.
            this.ratingView.setRating((float) articleRating2);
            this.container.setVisibility(articleRating0);
        }
    }

    @NonNull
    public static CreationItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the layout/item_creation_0 tag; otherwise bind throws a
        // RuntimeException naming the tag found.
        if ("layout/item_creation_0".equals(view.getTag())) {
            return new CreationItemBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
