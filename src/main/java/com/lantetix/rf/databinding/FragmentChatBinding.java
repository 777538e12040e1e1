/*
 * Binds fragment_chat: inflate creates the tree, and bind finds seven required children under the
 * root and passes them with the root to the private constructor. Six are plain widgets stored as
 * found. The top bar is an included layout, checked here by ID and then wrapped by
 * CellTopbarBinding.bind so callers get its nested binding. The first absent child in lookup order
 * stops bind with a NullPointerException naming that resource, and no binding is returned.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageButton fragChatAddBtn;

  @NonNull
  public final RecyclerView fragChatAddRecycler;

  @NonNull
  public final AppCompatEditText fragChatInput;

  @NonNull
  public final CardView fragChatInputContainer;

  @NonNull
  public final RecyclerView fragChatMessages;

  @NonNull
  public final AppCompatImageButton fragChatSendBtn;

  /**
   * Exposes the include through CellTopbarBinding; the included root and its inner widgets are
   * reached through that binding.
   */
  @NonNull
  public final CellTopbarBinding fragChatTopbar;

  private FragmentChatBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton fragChatAddBtn,
      @NonNull RecyclerView fragChatAddRecycler, @NonNull AppCompatEditText fragChatInput,
      @NonNull CardView fragChatInputContainer, @NonNull RecyclerView fragChatMessages,
      @NonNull AppCompatImageButton fragChatSendBtn, @NonNull CellTopbarBinding fragChatTopbar) {
    this.rootView = rootView;
    this.fragChatAddBtn = fragChatAddBtn;
    this.fragChatAddRecycler = fragChatAddRecycler;
    this.fragChatInput = fragChatInput;
    this.fragChatInputContainer = fragChatInputContainer;
    this.fragChatMessages = fragChatMessages;
    this.fragChatSendBtn = fragChatSendBtn;
    this.fragChatTopbar = fragChatTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes are not turned into layout parameters and
    // the tree is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // When true, parent must be non-null; inflation above always used attachToRoot false, so this
    // is the only attach step, and bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which names its ID.
    int id;
    // id is updated before each lookup, so on a break it names the view that came back null; e.g.
    // if frag_chat_input exists but frag_chat_input_container does not, id holds
    // R.id.frag_chat_input_container and the last three lookups are skipped.
    missingId: {
      id = R.id.frag_chat_add_btn;
      AppCompatImageButton fragChatAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragChatAddBtn == null) {
        break missingId;
      }

      id = R.id.frag_chat_add_recycler;
      RecyclerView fragChatAddRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragChatAddRecycler == null) {
        break missingId;
      }

      id = R.id.frag_chat_input;
      AppCompatEditText fragChatInput = ViewBindings.findChildViewById(rootView, id);
      if (fragChatInput == null) {
        break missingId;
      }

      id = R.id.frag_chat_input_container;
      CardView fragChatInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragChatInputContainer == null) {
        break missingId;
      }

      id = R.id.frag_chat_messages;
      RecyclerView fragChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (fragChatMessages == null) {
        break missingId;
      }

      id = R.id.frag_chat_send_btn;
      AppCompatImageButton fragChatSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragChatSendBtn == null) {
        break missingId;
      }

      id = R.id.frag_chat_topbar;
      View fragChatTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragChatTopbar == null) {
        break missingId;
      }
      // Only the included root is checked here; missing widgets inside the include are left to
      // CellTopbarBinding.bind.
      CellTopbarBinding binding_fragChatTopbar = CellTopbarBinding.bind(fragChatTopbar);

      return new FragmentChatBinding((LinearLayoutCompat) rootView, fragChatAddBtn,
          fragChatAddRecycler, fragChatInput, fragChatInputContainer, fragChatMessages,
          fragChatSendBtn, binding_fragChatTopbar);
    }
    // getResourceName gives the package:type/entry form of the held ID, so the message shows the
    // layout name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
