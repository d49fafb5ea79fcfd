package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It hands every layout to the app's mapper,
 * which brings in the comms module's mapper and the library adapters through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.brilazo.app.DataBinderMapperImpl());
  }
}
