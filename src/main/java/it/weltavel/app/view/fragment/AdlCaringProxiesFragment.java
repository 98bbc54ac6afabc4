/*
 * Lists caring proxies, either users or groups according to a flag fixed at creation, taken from a
 * view model shared with the host activity. The list is filled once from the current LiveData
 * value during setup and again on each later emission. A null or empty array hides the list and
 * shows a label instead. A click resolves the proxy at that position and passes it, together with
 * the host activity, to the listener given through the setter.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.AdlCaringProxiesActivity;
import it.weltavel.app.view.adapter.AdlCaringProxiesAdapter;
import it.weltavel.app.view.model.AdlCaringProxiesViewModel;
import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.norsalio.mmc.core.view.fragment.MmcFragmentBase;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;
import it.norsalio.mmc.core.view.listener.MmcOnItemSelectedEventListener;

import timber.log.Timber;

public class AdlCaringProxiesFragment extends MmcFragmentBase implements MmcOnItemClickedEventListener
{
	@BindView( R.id.list_view_rv )
	RecyclerView										recyclerView;
	@BindView( R.id.list_view_empty_label )
	TextView											emptyLabel;

	private AdlCaringProxiesAdapter						adapter;
	private MmcOnItemSelectedEventListener<AdlCaringProxiesActivity, AdcCaringProxy>	        listener;

	private static final String							CARING_USERS_TAG	= "it.weltavel.app.tag.caring.users";


	/**
	 * The flag goes into the arguments bundle so it survives the system recreating the fragment.
	 */
	public static AdlCaringProxiesFragment getInstance( boolean isUsers )
	{
		AdlCaringProxiesFragment fragment = new AdlCaringProxiesFragment();
		Bundle args = new Bundle();

		args.putBoolean( CARING_USERS_TAG, isUsers );
		fragment.setArguments( args );

		return fragment;
	}

	@SuppressWarnings( "ConstantConditions" )
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		if ( this.getContext() == null )
			throw new IllegalStateException( "Context cannot be null" );

		if ( this.getActivity() == null )
			throw new IllegalStateException( "Activity cannot be null" );

		Bundle args = this.getArguments();

		if ( args == null )
			throw new IllegalArgumentException( "Args cannot be null" );

		boolean caringUsers = args.getBoolean( CARING_USERS_TAG );

		// Scoping to the activity makes fragments hosted by the same activity share one view model
		// instance.
		AdlCaringProxiesViewModel viewModel = new ViewModelProvider( this.requireActivity() ).get( AdlCaringProxiesViewModel.class );

		// LiveData delivers to these observers only once the view lifecycle has started, which is
		// after this method returns. By then the adapter below already exists when updateValues
		// runs.
		if ( caringUsers )
		{
			viewModel.getCaringUsers().observe( this.getViewLifecycleOwner(), this::updateValues );
		}
		else
		{
			viewModel.getCaringGroups().observe( this.getViewLifecycleOwner(), this::updateValues );
		}

		this.recyclerView.setLayoutManager( new LinearLayoutManager( this.getContext() ) );
		this.recyclerView.addItemDecoration( new MmcItemDecorator( 10, 0 ) );

		this.adapter = new AdlCaringProxiesAdapter( null, this.getContext(), R.layout.rv_item_caring_proxy, this );
		this.recyclerView.setAdapter( this.adapter );

		LiveData<AdcCaringProxy[]> caringProxies =
				caringUsers ?
						viewModel.getCaringUsers() :
						viewModel.getCaringGroups();

		// Renders the value already held without waiting for the observer; a null value here shows
		// the empty label.
		this.updateValues( caringProxies.getValue() );
	}


	/**
	 * Exactly one of list and label is made visible. For example, 3 proxies show the list with 3
	 * rows, while null or length 0 clears the adapter and shows the label.
	 */
	private void updateValues( AdcCaringProxy[] values )
	{
		if ( values == null || values.length == 0 )
		{
			this.recyclerView.setVisibility( View.GONE );
			this.emptyLabel.setVisibility( View.VISIBLE );

			this.adapter.clearItems();
		}
		else
		{
			this.recyclerView.setVisibility( View.VISIBLE );
			this.emptyLabel.setVisibility( View.GONE );

			this.adapter.setItems( values );
		}
	}

	@Override
	public void onItemClicked( View view, int position )
	{
		Timber.d( "onItemClicked called" );

		// A null proxy, a detached fragment or an unset listener turns the click into a no-op,
		// apart from logging.
		AdcCaringProxy proxy = this.adapter.getItem( position );

		if ( proxy != null )
		{
			if ( this.getActivity() != null )
			{
				// The cast requires the host to be an AdlCaringProxiesActivity; any other host
				// makes clicks throw ClassCastException.
				if ( this.listener != null )
					this.listener.onItemSelected( (AdlCaringProxiesActivity)this.getActivity(), proxy );
				else
					Timber.e( "MmcOnItemSelectedEventListener is null" );
			}
		}
	}

	@Override
	public boolean onItemLongClicked( View view, int position )
	{
		return false;
	}

	public void setOnItemSelectedEventListener( MmcOnItemSelectedEventListener<AdlCaringProxiesActivity, AdcCaringProxy> listener )
	{
		this.listener = listener;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.list_view_content;
	}

}
