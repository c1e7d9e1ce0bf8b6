/*
 * Lets the user browse category groups, open one category's list of organizations, narrow that
 * list with a text search, and confirm a selection of categories. onCreate copies the shared
 * Categories appearance tree into local Root, Group and Item nodes, and the tree fragment shows
 * the children of currentRoot. The state field (CATEGORIES, CATEGORY, FILTERED) decides what the
 * list area holds, what Back does and whether a search runs, and updateState refreshes the title,
 * search block and show button from state and currentRoot. Searches run in a Query AsyncTask that
 * first puts a waiting fragment in the list area and then the results fragment; the activity keeps
 * only the latest task so it can cancel it. Chosen categories are stored through the Categories
 * prefs and reported with RESULT_OK.
 */
package com.lorvino.mamnadzor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvino.mamnadzor.api.Field;
import com.lorvino.mamnadzor.api.Fields;
import com.lorvino.mamnadzor.api.OrgRequestResponse;
import com.lorvino.mamnadzor.api.Response;
import com.lorvino.mamnadzor.api.SearchRequest;
import com.lorvino.mamnadzor.api.model.LazyOrganization;

import java.util.ArrayList;

@Deprecated
public class CategoryActivity extends FragmentActivity implements
		TextView.OnEditorActionListener {

	/**
	 * Group node the user can open; isExpanded reports the flag that enter sets when the group is
	 * tapped and leave clears on Back.
	 */
	class Group extends Node {
		private boolean mExpanded;
		private Categories.Icon mIcon;

		public Group(String title, boolean selected, boolean expanded,
				Categories.Icon icon) {
			super();
			this.mTitle = title;
			this.mSelected = selected;
			this.mExpanded = expanded;
			this.mIcon = icon;
		}

		public Categories.Icon getIcon() {
			return mIcon;
		}

		@Override
		boolean isShown() {
			return true;
		}

		@Override
		boolean isExpanded() {
			return mExpanded;
		}

		public void enter() {
			mExpanded = true;
		}

		public void leave() {
			mExpanded = false;
		}
	}

	/**
	 * Leaf for one Category: its title comes from the category, it never reports expanded, and
	 * onCreate copies the category's chosen flag into mSelected.
	 */
	class Item extends Node {
		private Category mCategory;
		private boolean mFake;

		public Item(Category category) {
			super();
			mCategory = category;
		}

		@Override
		public String getTitle() {
			return mCategory.getTitle();
		}

		public Category getCategory() {
			return mCategory;
		}

		@Override
		boolean isShown() {
			return true;
		}

		@Override
		boolean isExpanded() {
			return false;
		}

		public void setFake(boolean fake) {
			mFake = fake;
		}

		public boolean getFake() {
			return mFake;
		}
	}

	/**
	 * Top node created once in onCreate; it is not shown and always reports expanded, and because
	 * it has no parent, Back from it leaves the screen.
	 */
	class Root extends Node {
		@Override
		boolean isShown() {
			return false;
		}

		@Override
		boolean isExpanded() {
			return true;
		}

		public Root(String title) {
			super();
			mTitle = title;
		}
	}

	/**
	 * Base of the local tree; getCount and getItem both walk it in pre-order and skip the node
	 * passed as root, so positions count only the nodes below it.
	 */
	abstract class Node extends Tree {
		protected String mTitle = null;
		protected boolean mSelected;
		protected int mLevel;

		public Node() {
		}

		public String getTitle() {
			return mTitle;
		}

		public boolean isSelected() {
			return mSelected;
		}

		abstract boolean isShown();

		abstract boolean isExpanded();

		public int getCount(final Node root) {
			// level rises on each child() call with in set and falls on each call with in clear;
			// every visited node except root is counted and given the current level as mLevel.
			// child() hands the node's isExpanded() back to the traversal.
			final class Count implements Tree.Callable {
				int count;
				int level;

				public Count(int count) {
					this.count = count;
					this.level = 0;
				}

				@Override
				public boolean call(Tree tree) {
					if (tree != root) {
						count++;
						((Node) tree).mLevel = level;
					}
					return true;
				}

				@Override
				public boolean child(Tree tree, boolean in) {
					if (in) {
						level++;
					} else {
						level--;
					}
					return ((Node) tree).isExpanded();
				}
			}
			final Count count = new Count(0);
			traversePreOrder(count);
			return count.count;
		}

		/**
		 * Returns the node at a zero-based position in the same pre-order walk getCount uses. For
		 * example, need 2 picks the third non-root node visited; the walk continues after a match,
		 * but current is then past need, so found is not replaced. A position past the end leaves
		 * found null.
		 */
		public Node getItem(final Node root, int position) {
			final class Position implements Tree.Callable {
				int current;
				int need;
				public Node found;

				public Position(int current, int need) {
					this.current = current;
					this.need = need;
					this.found = null;
				}

				@Override
				public boolean call(Tree tree) {
					if (tree != root) {
						if (current == need)
							found = (Node) tree;
						current++;
					}
					return true;
				}

				@Override
				public boolean child(Tree tree, boolean in) {
					return ((Node) tree).isExpanded();
				}
			}

			final Position data = new Position(0, position);
			traversePreOrder(data);
			return data.found;
		}

		@Override
		public String toString() {
			// Title and canonical class name are joined with no separator, so a group titled Food
			// gives Foodcom.lorvino.mamnadzor.CategoryActivity.Group.
			return getTitle() + this.getClass().getCanonicalName();
		}
	}

	/**
	 * Node the screen is on: the Root or an open Group while browsing, and the chosen Item in
	 * CATEGORY and FILTERED.
	 */
	private Node currentRoot = null;
	private EditText mSearchEdit = null;

	/**
	 * Set by updateButton and checked by onShowClick, so the button acts only while it is drawn as
	 * enabled.
	 */
	private boolean mShowButtonEnabled = false;

	private LinearLayout mSearchBlock = null;

	/**
	 * Marker type for Query input; doInBackground handles QueryCategory and its subclass and
	 * returns false for any other kind, QueryCategories included.
	 */
	public class QueryTask {

	}

	public class QueryCategory extends QueryTask {
		public int mCategory;
		public String mQuery;

		public QueryCategory(int category, String query) {
			super();
			mCategory = category;
			mQuery = query;
		}
	}

	/**
	 * Query over a whole category: the search text is empty.
	 */
	public class QueryAllCategory extends QueryCategory {
		public int mCategory;

		public QueryAllCategory(int category) {
			super(category, "");
		}
	}

	public class QueryCategories extends QueryTask {
		public ArrayList<Integer> mCategories;
		public String mQuery;

		public QueryCategories(ArrayList<Integer> categories, String query) {
			super();
			mCategories = categories;
			mQuery = query;
		}
	}

	/**
	 * Latest search task. Each new task cancels the previous one, and AsyncTask skips
	 * onPostExecute for a cancelled task, so a stale answer never replaces the list.
	 */
	private Query query = null;

	public class Query extends AsyncTask<QueryTask, Integer, Boolean> {
		Activity mActivity;
		Context mCtx;
		public ProgressDialog mDialog;
		ArrayList<LazyOrganization> orgs;

		public Query(Activity activity) {
			mActivity = activity;
			mCtx = activity.getApplicationContext();
		}

		/**
		 * Shows the waiting fragment in the list area before the request starts.
		 */
		protected void onPreExecute() {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.list, new FragmentWaiting());
			ft.commit();
		}

		@Override
		protected Boolean doInBackground(QueryTask... params) {
			QueryTask qt = params[0];
			Boolean success = false;
			// A QueryAllCategory also passes this check, carrying an empty query string.
			if (qt instanceof QueryCategory) {
				// Requests only id, name and address for each organization; the id is what the
				// result click handler passes on.
				Fields fields = new Fields(Field.ID, Field.ORGNAME, Field.ADDRESS);

				com.lorvino.mamnadzor.api.Categories cats = new com.lorvino.mamnadzor.api.Categories();
				cats.addCategory(Categories
						.findCategoryByIndex(((QueryCategory) qt).mCategory));

				SearchRequest sr = new SearchRequest(
						((QueryCategory) qt).mQuery, fields, cats);
				Response response = sr.instantExecute();
				// Any other response type counts as failure; a result list that comes back empty
				// still counts as success.
				if (response instanceof OrgRequestResponse) {
					orgs = ((OrgRequestResponse) response).getOrgs();
					success = true;
				}
			}
			return success;
		}

		protected void onPostExecute(Boolean ret) {
			if (ret) {

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				fOrgsList = new FragmentOrgsList(orgs, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped organization's id goes to OrgViewActivity under the extra key
						// ID.
						Intent i = new Intent(CategoryActivity.this, OrgViewActivity.class);
						LazyOrganization org = (LazyOrganization) parent
								.getItemAtPosition(position);
						i.putExtra("ID", org.getId());
						startActivity(i);
					}
				});

				ft.replace(R.id.list, fOrgsList);

				// The answer may arrive after the activity has stopped.
				ft.commitAllowingStateLoss();

			} else {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				// hasVibrator exists only from API 11, so older devices vibrate for 200 ms without
				// the check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (v.hasVibrator()) {
						v.vibrate(200);
					}
				} else {
					v.vibrate(200);
				}

				// A centred long toast reports that nothing was found.
				Toast toast = Toast
						.makeText(
								CategoryActivity.this,
								"Ничего не найдено по этому запросу",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.onPostExecute(ret);
		}

	}

	
	/**
	 * CATEGORIES browses the tree; CATEGORY shows every organization of the chosen Item; FILTERED
	 * shows them narrowed by non-empty search text.
	 */
	enum State {
		CATEGORIES, CATEGORY, FILTERED
	}

	/**
	 * Registered on the tree fragment while browsing, so any change it reports refreshes the
	 * title, search block and button.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateState();
		}
	};
	State state = State.CATEGORIES;
	FragmentCategoryTree fCategoryTree = null;
	FragmentWaiting fWaiting = null;
	FragmentOrgsList fOrgsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_categories);

		Categories.loadCategoriesPrefs(this);
		
		// Sizes the window to 90% of the display in each direction; a 720 x 1280 display gives 648
		// x 1152.
		Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        size.x = display.getWidth();
        size.y = display.getHeight();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom( getWindow().getAttributes() );
        lp.width = (int) (size.x * 0.9f);
        lp.height = (int) (size.y * 0.9f);
        getWindow().setAttributes( lp );

		// Tree
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// Tapping a Group opens it and makes it the root shown; tapping an Item opens that
		// category's organization list.
		fCategoryTree = new FragmentCategoryTree(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Node node = (Node) parent.getItemAtPosition(position);
				if (node instanceof Group) {
					((Group) node).enter();
					setCurrentRoot(node);
				} else {
					setCurrentCategory(node);
				}
			}

		});
		ft.add(R.id.list, fCategoryTree);
		ft.commit();

		mSearchEdit = (EditText) findViewById(R.id.searchEdit);
		mSearchEdit.setOnEditorActionListener(this);

		mSearchBlock = (LinearLayout) findViewById(R.id.search_block);

		// Copies Categories.getAppearance() into local nodes during the walk. node follows the
		// walk: a node that is neither Item nor Group starts a new Root, each Group is added under
		// node and becomes node, each Item is added under node, and a child() call with in clear
		// moves node back to its parent.
		final class Data implements Tree.Callable {
			Node node;
			boolean treeSelected;

			public Data(Node node) {
				this.node = node;
				treeSelected = false;
			}

			@Override
			public boolean call(Tree tree) {
				Node temp;
				if (tree instanceof Categories.Item) {
					Categories.Item i = (Categories.Item) tree;
					Item item = new Item(i.getCategory());
					item.setFake(i.getFake());
					item.mSelected = i.getCategory().getChoosed();
					// treeSelected limits this walk up through the enclosing groups to the first
					// selected item met.
					if (item.mSelected && !treeSelected) {
						temp = node;
						while (temp instanceof Group) {
							((Group) temp).mExpanded = false;							
							temp = (Node) temp.getParent();
						}
						treeSelected = true;
					}
					node.addChild(item);
				} else if (tree instanceof Categories.Group) {
					Categories.Group g = (Categories.Group) tree;
					// Groups start selected and collapsed.
					node = (Node) node.addChild(new Group(g.getTitle(), true, false, g.getIcon()));					
				} else {
					node = new Root("root");
				}
				return true;
			}

			@Override
			public boolean child(Tree tree, boolean in) {
				if (!in && node.getParent() != null) {
					node = (Node) node.getParent();
				}
				return true;
			}

		}

		final Data data = new Data(null);
		Categories.getAppearance().traversePreOrder(data);
		// Whatever node the walk ended on becomes the first root shown.
		setCurrentRoot(data.node);
		
	}

	/**
	 * Acts only while browsing: it restarts the query for the Item's category with no filter,
	 * clears the search text and moves to CATEGORY.
	 */
	protected void setCurrentCategory(Node node) {
		if (state == State.CATEGORIES) {
			if (query != null)
				query.cancel(false);
			query = new Query(this);
			query.execute(new QueryAllCategory(
					((Item) node).getCategory().getIndex()));
			mSearchEdit.setText("");
			currentRoot = node;
			state = State.CATEGORY;
			updateState();
		}
	}

	private void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	/**
	 * The Root shows a fixed prompt; any other node shows its own title.
	 */
	private void updateTitle() {
		if (currentRoot instanceof Root) {
			setTitle("Выберите категорию:");
		} else {
			setTitle(currentRoot.getTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applying currentRoot lets the tree fragment receive it once the fragment is
		// available. The observer is attached only while browsing, and onPause detaches it under
		// the same check.
		if (state == State.CATEGORIES) {
			setCurrentRoot(currentRoot);
			if (fCategoryTree.isAvailable())
				fCategoryTree.registerDataSetObserver(observer);
		}
	}

	@Override
	protected void onPause() {
		if (state == State.CATEGORIES && fCategoryTree.isAvailable()) {
			fCategoryTree.unregisterDataSetObserver(observer);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A query still running must not commit into the destroyed activity.
		if (query != null)
			query.cancel(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back at the Root cancels the screen; inside a group it collapses the group and goes to
		// the parent.
		if (state == State.CATEGORIES) {
			Node parent = (Node) currentRoot.getParent();
			if (parent == null) {
				setResult(RESULT_CANCELED);
				super.onBackPressed();
			} else {
				((Group) currentRoot).leave();
				setCurrentRoot(parent);
			}
		} else if (state == State.CATEGORY) {
			Node parent = (Node) currentRoot.getParent();
			// The category's query is cancelled, so its answer can't replace the tree.
			query.cancel(false);
			setCurrentRoot(parent);
		} else if (state == State.FILTERED) {
			query.cancel(false);
			query = new Query(this);
			query.execute(new QueryAllCategory(
					((Item) currentRoot).getCategory().getIndex()));
			mSearchEdit.setText("");
			state = State.CATEGORY;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}

	/**
	 * Runs only in CATEGORY and returns false otherwise, so the editor action is not consumed.
	 * Text that is blank after trimming is still sent as typed, but state stays CATEGORY, so Back
	 * then returns to the tree.
	 */
	public boolean search() {
		boolean result = true;
		if (state == State.CATEGORY) {
			Item item = (Item) currentRoot;
			if (query != null)
				query.cancel(false);
			query = new Query(this);
			query.execute(new QueryCategory(item.getCategory().getIndex(),
					mSearchEdit.getText().toString()));
			hideKeyboard();
			if (!mSearchEdit.getText().toString().trim().isEmpty())
				state = State.FILTERED;
		} else {
			result = false;
		}
		return result;
	}

	public void onSearchClick(View v) {
		search();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return search();
	}

	/**
	 * Counts selected Items among direct children only. For example, a group with items A
	 * (selected) and B plus a subgroup holding a selected item gives 1.
	 */
	private int linearCountChoosed(Node tree) {
		int count = 0;
		if (tree.getChild() != null)
			for (Node child = (Node) tree.getChild(); child != null; child = (Node) child
					.getSibling())
				if (child instanceof Item && ((Item) child).mSelected)
					count++;
		return count;
	}

	/**
	 * The button is hidden at the Root. Elsewhere it is enabled in CATEGORY and FILTERED, and
	 * while browsing only if the current group has a selected direct Item.
	 */
	private void updateButton() {
		boolean showButtonVisible = !(currentRoot == null || currentRoot instanceof Root);

		View v = findViewById(R.id.btn_show);
		View vBd = findViewById(R.id.bottom_divider);
		if (!showButtonVisible) {
			vBd.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		} else {
			vBd.setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);

			mShowButtonEnabled = true;

			if (state == State.CATEGORIES)
				mShowButtonEnabled = !(linearCountChoosed(currentRoot) <= 0);

			v.setBackgroundResource((mShowButtonEnabled ? R.drawable.button_blue
					: R.drawable.button_gray));

			ImageView iv = (ImageView) findViewById(R.id.icon_show);
			iv.setImageResource(mShowButtonEnabled ? R.drawable.btn_location : R.drawable.btn_location_inactive);
			
			TextView tv = (TextView) findViewById(R.id.text_show);
			tv.setTextColor(getResources().getColor(mShowButtonEnabled ? R.color.white : R.color.darkgray));
						
		}
	}

	private void updateState() {
		updateTitle();
		updateSearch();
		updateButton();
	}

	private void setSearchBlockVisibility(boolean visible) {
		mSearchBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updateSearch() {
		setSearchBlockVisibility(state != State.CATEGORIES);
	}

	/**
	 * Only sets chosen on the categories of selected direct child Items; it never clears the flag
	 * on any category.
	 */
	private void linearSetChoosed(Node tree) {
		if (tree.getChild() != null)
			for (Node child = (Node) tree.getChild(); child != null; child = (Node) child
					.getSibling())
				if (child instanceof Item && ((Item) child).mSelected)
					((Item) child).mCategory.setChoosed(true);
	}

	protected void onSaveInstanceState(Bundle outState) {
		Categories.saveCategoriesPrefs(this);
	}

	/**
	 * Does nothing while the button is disabled; otherwise it stores the chosen categories,
	 * returns RESULT_OK and closes.
	 */
	public void onShowClick(View v) {
		if (mShowButtonEnabled) {
			linearSetChoosed(currentRoot);
			Categories.saveCategoriesPrefs(this);
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Leaving CATEGORY puts the tree fragment back in the list area before the new root is set.
	 * The root reaches the fragment only if the fragment is available; otherwise onResume applies
	 * it again.
	 */
	private void setCurrentRoot(Node node) {
		currentRoot = node;
		if (state == State.CATEGORY) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.list, fCategoryTree);
			ft.commit();
			state = State.CATEGORIES;
		}
		if(fCategoryTree != null && fCategoryTree.isAvailable())
			fCategoryTree.setRoot(currentRoot);
		updateState();
	}

}
