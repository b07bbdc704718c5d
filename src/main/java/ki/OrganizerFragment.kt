package ki

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import qa.LandscapeOrganizerViewModel
import rs.core.event.Signal
import yo.host.ui.landscape.OrganizerViewModelFactory

/**
 * The landscape organizer: lists the landscapes, the one in the `landscapeId` argument checked; a
 * tap chooses one. [onReady] is dispatched when its view is there.
 */
class OrganizerFragment : Fragment() {
    val onReady = Signal<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so the activity and its fragments share one view model.
        val viewModel = ViewModelProvider(requireActivity(), OrganizerViewModelFactory.create())[LandscapeOrganizerViewModel::class.java]
        val ids = viewModel.landscapeIds
        val list = ListView(requireContext())
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, ids)
        // An id that is missing or not in the list gives -1, and nothing is checked.
        val index = ids.indexOf(arguments?.getString("landscapeId"))
        if (index >= 0) list.setItemChecked(index, true)
        // position indexes ids, the list the adapter shows.
        list.setOnItemClickListener { _, _, position, _ -> viewModel.select(ids[position]) }
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dispatched after the view exists, so listeners can reach it.
        onReady.dispatch(this)
    }
}
