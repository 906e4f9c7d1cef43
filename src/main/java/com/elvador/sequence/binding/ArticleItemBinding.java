/*
 * Binds one article item card to an ArticleModel: six observables taken from the model fill the
 * title, status, author, latest chapter, count and updated text views. Each observable is
 * registered under a local id from 0 to 5, and its change callback sets one dirty bit from 0x1 to
 * 0x20; setViewModel() sets 0x40 and invalidateAll() sets 0x80. executeBindings() takes and clears
 * the bits under the object lock, recomputes only the values whose mask matches, and then writes
 * only those views. Every view's mask joins its own field bit with 0xc0, so a new model or a full
 * invalidation refreshes all six.
 */
package com.elvador.sequence.binding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.elvador.sequence.R;
import com.selnelio.fragment.article.ArticleModel;

public class ArticleItemBinding extends ViewDataBinding {

    /**
     * Both maps are null: the layout has no included layouts and no views tracked only by id, so
     * all seven slots are bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final CardView cardView;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView statusText;
    @NonNull
    private final TextView authorText;
    @NonNull
    private final TextView latestChapterText;
    @NonNull
    private final TextView countText;
    @NonNull
    private final TextView updatedText;
    // variables
    @Nullable
    private ArticleModel mViewModel;

    /**
     * The 6 sets aside six observable slots, local ids 0 to 5, and the 7 is the number of view
     * slots. Slot 0 is the root card and slots 1 to 6 are the text views. Each view's tag is
     * cleared after mapping, and invalidateAll() ends construction by scheduling a first full
     * pass.
     */
    public ArticleItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        this.authorText = (TextView) bindings[3];
        this.authorText.setTag(null);
        this.latestChapterText = (TextView) bindings[4];
        this.latestChapterText.setTag(null);
        this.countText = (TextView) bindings[5];
        this.countText.setTag(null);
        this.updatedText = (TextView) bindings[6];
        this.updatedText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    // 将所有绑定标记为待更新并请求重新绑定
    public void invalidateAll() {
        // Assigning 0x80 instead of or-ing it drops any pending bits without losing work, because
        // 0x80 is in every view's mask and the next pass rewrites every view.
        synchronized(this) {
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from the moment any bit is set until executeBindings() takes the bits.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 7 is the only one accepted; any other id returns false so the caller knows
        // it was not handled, and a non-null object of another type for id 7 fails the cast.
        if (7 == variableId) {
            setViewModel((ArticleModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The model is stored before bit 0x40 is set, so the requested pass reads the new one and
     * registers all six of its observables. A null model is allowed and gives defaults: null title
     * and updated text, "(已完结)" in red, count "0", chapter "最新章节: 第0章" and author "序章作者: null".
     */
    public void setViewModel(@Nullable ArticleModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by the local id its observable was registered under in
        // executeBindings(). Only the bit each helper sets matters: id 0 sets 0x1, id 1 sets 0x2,
        // and so on up to id 5 with 0x20.
        switch (localFieldId) {
            case 0 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeCount((ObservableInt) object, fieldId);
            case 3 :
                return onChangeLatestChapter((ObservableInt) object, fieldId);
            case 4 :
                return onChangeAuthor((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeUpdated((ObservableField<String>) object, fieldId);
        }
        // Unknown ids report no change, so no rebind is asked for.
        return false;
    }
    /**
     * Receives id 0, the observable from getSerialize(); bit 0x1 selects the status text. Like
     * every helper here, only fieldId 0, the id these observables send when their value changes,
     * sets the bit and returns true so the base class schedules a rebind.
     */
    private boolean onChangeLoading(ObservableBoolean LoadingBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Receives id 1, registered with getType(); bit 0x2 selects the updated text.
     */
    private boolean onChangeTitle(ObservableField<String> TitleModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Receives id 2, registered with getCollect(); bit 0x4 selects the count text.
     */
    private boolean onChangeCount(ObservableInt CountInt, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Receives id 3, registered with getCreation(); bit 0x8 selects the latest chapter text.
     */
    private boolean onChangeLatestChapter(ObservableInt LatestChapterInt, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Receives id 4, which executeBindings() registers with getTitle(); bit 0x10 selects the title
     * text.
     */
    private boolean onChangeAuthor(ObservableField<String> AuthorModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Receives id 5, registered with getAuthor(); bit 0x20 selects the author text.
     */
    private boolean onChangeUpdated(ObservableField<String> UpdatedModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing in one locked step means a change that arrives while views are
        // being written sets fresh bits and gets its own pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean loadingBoolean = null;
        boolean viewModelLoading = false;
        ObservableField<String> titleModel = null;
        ObservableInt countInt = null;
        int intValueOf = 0;
        ObservableInt latestChapterInt = null;
        ObservableField<String> authorModel = null;
        ObservableField<String> updatedModel = null;
        int viewModelLoadingStatusTextColorGreenTextColorRed = 0;
        String viewModelLoadingStatusTextItemArticleStatus连载中ItemArticleStatus已完结 = null;
        ArticleModel viewModel = mViewModel;
        String viewModelTitle = null;
        int viewModelChapter = 0;
        String viewModelLoadingStatusTextColorGreenTextColorRed1 = null;
        String viewModelAuthor = null;
        String viewModelUpdated = null;
        String stringValueOf = null;
        String stringChapter = null;
        String stringAuthor = null;
        String stringUpdated = null;

        // Skips every read when none of the eight low bits is set.
        if ((dirtyFlags & 0xffL) != 0) {
            // 0xc1 is bit 0x1 plus 0x40 and 0x80, so the status is recomputed when its observable
            // changes, the model is replaced or everything is invalidated. For example, dirtyFlags
            // 0x4 alone skips this block and reaches only the count block.
            if ((dirtyFlags & 0xc1L) != 0) {


                if (viewModel != null) {
                    // read viewModel.loading
                    loadingBoolean = viewModel.getSerialize();
                }

            // Registering the observable found, even null, under id 0 ties the binding to the
            // current model's observable, so its later changes come back through onFieldChange().
            updateRegistration(0, loadingBoolean);


                // A missing model or observable leaves loading false, so the status reads "(已完结)"
                // in red; true gives "(连载中)" in green, with both colors read through statusText.
                if (loadingBoolean != null) {
                    // read viewModel.loading.get()
                    viewModelLoading = loadingBoolean.get();
                }


                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewModelLoading) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewModel.loading ? "(连载中)" : "(已完结)"
                viewModelLoadingStatusTextItemArticleStatus连载中ItemArticleStatus已完结 = viewModelLoading ? "(连载中)" : "(已完结)";
                    // read viewModel.loading ? green : red
                viewModelLoadingStatusTextColorGreenTextColorRed = viewModelLoading ? getColorFromResource(statusText, R.color.green) : getColorFromResource(statusText, R.color.red);
            }
            // Bit 0x2 drives the updated text, which is shown raw; a missing observable leaves it
            // null.
            if ((dirtyFlags & 0xc2L) != 0) {


                if (viewModel != null) {
                    // read viewModel.updated
                    updatedModel = viewModel.getType();
                }

            updateRegistration(1, updatedModel);


                if (updatedModel != null) {
                    // read viewModel.updated.get()
                    viewModelUpdated = updatedModel.get();
                }


                stringUpdated = viewModelUpdated;
            }
            // The count becomes text by concatenation, so 12 shows "12" and a missing observable
            // shows "0".
            if ((dirtyFlags & 0xc4L) != 0) {


                if (viewModel != null) {
                    // read viewModel.count
                    countInt = viewModel.getCollect();
                }

            updateRegistration(2, countInt);


                if (countInt != null) {
                    // read viewModel.count.get()
                    intValueOf = countInt.get();
                }


                    // read String.valueOf(viewModel.count.get())
                stringValueOf = "" + intValueOf;
            }
            // The chapter text is built in two steps: chapter 35 gives "最新章节: 第35章", and a missing
            // observable gives chapter 0.
            if ((dirtyFlags & 0xc8L) != 0) {


                if (viewModel != null) {
                    // read viewModel.latestChapter
                    latestChapterInt = viewModel.getCreation();
                }

            updateRegistration(3, latestChapterInt);


                if (latestChapterInt != null) {
                    // read viewModel.latestChapter.get()
                    viewModelChapter = latestChapterInt.get();
                }


                    // read "最新章节: 第" + viewModel.latestChapter.get()
                viewModelLoadingStatusTextColorGreenTextColorRed1 = "最新章节: 第" + viewModelChapter;


                    // read "最新章节: 第" + viewModel.latestChapter.get() + "章"
                stringChapter = viewModelLoadingStatusTextColorGreenTextColorRed1 + "章";
            }
            // The title is passed to titleText as read, without formatting.
            if ((dirtyFlags & 0xd0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.title
                    titleModel = viewModel.getTitle();
                }

            updateRegistration(4, titleModel);


                if (titleModel != null) {
                    // read viewModel.title.get()
                    viewModelTitle = titleModel.get();
                }
            }
            // String concatenation turns a null author into the text "null", so a model without an
            // author value shows "序章作者: null".
            if ((dirtyFlags & 0xe0L) != 0) {


                if (viewModel != null) {
                    // read viewModel.author
                    authorModel = viewModel.getAuthor();
                }

            updateRegistration(5, authorModel);


                if (authorModel != null) {
                    // read viewModel.author.get()
                    viewModelAuthor = authorModel.get();
                }


                    // read "序章作者: " + viewModel.author.get()
                stringAuthor = "序章作者: " + viewModelAuthor;
            }
        }
        // Each write uses the same mask as its read, so a view is touched only in a pass that also
        // recomputed its value; otherwise the local would still hold its default.
        if ((dirtyFlags & 0xd0L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            TextViewBindingAdapter.setText(this.statusText, viewModelLoadingStatusTextItemArticleStatus连载中ItemArticleStatus已完结);
            // The color is set with the text on every status refresh, so the two always match.
            this.statusText.setTextColor(viewModelLoadingStatusTextColorGreenTextColorRed);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            TextViewBindingAdapter.setText(this.authorText, stringAuthor);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            TextViewBindingAdapter.setText(this.latestChapterText, stringChapter);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            TextViewBindingAdapter.setText(this.countText, stringValueOf);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            TextViewBindingAdapter.setText(this.updatedText, stringUpdated);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @android.support.annotation.NonNull
    public static ArticleItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry the tag "layout/item_article_0"; any other tag, null included,
        // throws with the actual tag in the message.
        if (!"layout/item_article_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArticleItemBinding(bindingComponent, view);
    }
}
