/*
 * Maps a layout resource id to the binding object for a view inflated from that layout.
 * getDataBinder switches on the id and calls the matching binding class's static factory with the
 * view and the binding component it was given. Each layout listed here therefore gets its own
 * typed binding, and layouts that are not listed get null. Class names do not always follow the
 * layout name, and four bindings use bindView instead of bind. Each case therefore has to be
 * checked against its class whenever layouts change.
 */
package com.elvador.sequence;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.elvador.sequence.binding.*;

/**
 * Layout-to-binding map of this app: DataBindingUtil binds each layout through the class that
 * was written for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * layoutId must be the id of the layout the view came from; a mismatched id hands the view to
     * a binding made for another layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Case labels must be constant expressions, so this switch relies on the R.layout fields
        // being final. Adding a layout that has a binding means adding a case here as well.
        switch (layoutId) {
            case R.layout.activity_catalog:
                return ActivityCatalogBinding.bind(view, bindingComponent);
            case R.layout.activity_charts:
                return ActivityChartsBinding.bind(view, bindingComponent);
            case R.layout.activity_compare:
                return ActivityCompareBinding.bind(view, bindingComponent);
            case R.layout.activity_creation:
                return ActivityCreationBinding.bind(view, bindingComponent);
            case R.layout.activity_detail:
                return ActivityDetailBinding.bind(view, bindingComponent);
            case R.layout.activity_forget:
                return ActivityForgetBinding.bind(view, bindingComponent);
            case R.layout.activity_framer:
                return ActivityFramerBinding.bind(view, bindingComponent);
            // The framer edit screen is bound by FramerEditBinding, which has no Activity prefix.
            // The help, main, message, prepare, read and release screens below also depart from
            // the Activity prefix pattern.
            case R.layout.activity_framer_edit:
                return FramerEditBinding.bind(view, bindingComponent);
            case R.layout.activity_help:
                return HelpBinding.bind(view, bindingComponent);
            case R.layout.activity_info_edit:
                return ActivityInfoEditBinding.bind(view, bindingComponent);
            case R.layout.activity_integral:
                return ActivityIntegralBinding.bind(view, bindingComponent);
            case R.layout.activity_login:
                return ActivityLoginBinding.bind(view, bindingComponent);
            case R.layout.activity_main:
                return MainActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_message:
                return MessageActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_prepare:
                return PrepareActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_read:
                return ReadActivityBinding.bind(view, bindingComponent);
            case R.layout.activity_release:
                return ReleaseBinding.bind(view, bindingComponent);
            // The four screens from reward through works are bound through bindView rather than
            // bind.
            case R.layout.activity_reward:
                return ActivityRewardBinding.bindView(view, bindingComponent);
            case R.layout.activity_setting:
                return ActivitySettingBinding.bindView(view, bindingComponent);
            case R.layout.activity_user_info:
                return ActivityUserInfoBinding.bindView(view, bindingComponent);
            case R.layout.activity_works:
                return ActivityWorksBinding.bindView(view, bindingComponent);
            case R.layout.activity_write:
                return ActivityWriteBinding.bind(view, bindingComponent);
            case R.layout.dialog_report:
                return DialogReportBinding.bind(view, bindingComponent);
            case R.layout.footer_continue:
                return FooterContinueBinding.bind(view, bindingComponent);
            // Fragment layouts keep the Fragment prefix in their binding names.
            case R.layout.fragment_centre:
                return FragmentCentreBinding.bind(view, bindingComponent);
            case R.layout.fragment_collect:
                return FragmentCollectBinding.bind(view, bindingComponent);
            case R.layout.fragment_creation:
                return FragmentCreationBinding.bind(view, bindingComponent);
            case R.layout.fragment_index:
                return FragmentIndexBinding.bind(view, bindingComponent);
            case R.layout.fragment_integral:
                return FragmentIntegralBinding.bind(view, bindingComponent);
            case R.layout.fragment_related:
                return FragmentRelatedBinding.bind(view, bindingComponent);
            // Include layouts get their own bindings. include_register maps to
            // RegisterIncludeBinding and include_toolbar to ToolbarIncludeBinding, with the word
            // order reversed.
            case R.layout.include_forget:
                return IncludeForgetBinding.bind(view, bindingComponent);
            case R.layout.include_register:
                return RegisterIncludeBinding.bind(view, bindingComponent);
            case R.layout.include_toolbar:
                return ToolbarIncludeBinding.bind(view, bindingComponent);
            // These are list row layouts. Each item_ layout maps to the row type followed by
            // ItemBinding; for example, item_native_ad maps to NativeAdItemBinding.
            case R.layout.item_article:
                return ArticleItemBinding.bind(view, bindingComponent);
            case R.layout.item_catalog:
                return CatalogItemBinding.bind(view, bindingComponent);
            case R.layout.item_charts:
                return ChartsItemBinding.bind(view, bindingComponent);
            case R.layout.item_compare:
                return CompareItemBinding.bind(view, bindingComponent);
            case R.layout.item_creation:
                return CreationItemBinding.bind(view, bindingComponent);
            case R.layout.item_framer:
                return FramerItemBinding.bind(view, bindingComponent);
            case R.layout.item_message:
                return MessageItemBinding.bind(view, bindingComponent);
            case R.layout.item_native_ad:
                return NativeAdItemBinding.bind(view, bindingComponent);
            case R.layout.item_related:
                return RelatedItemBinding.bind(view, bindingComponent);
            case R.layout.item_release:
                return ReleaseItemBinding.bind(view, bindingComponent);
            case R.layout.item_reward:
                return RewardItemBinding.bind(view, bindingComponent);
        }
        // Reached for any id without a case, including a layout that has no binding here, so
        // callers must handle null.
        return null;
    }
}
