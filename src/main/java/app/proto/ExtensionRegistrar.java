/*
 * Holds twelve extension descriptors as static constants, builds each once in the static
 * initializer, and adds them to an ExtensionVisitor through registerAll. Because calling that
 * static method first runs class initialization, every descriptor is set before it is added. Ten
 * are built with newMessageExtension and ExtensionRange as their value class; intOption and
 * enumValueOptions use newExtension with their own argument lists.
 */
package app.proto;

import app.proto.descriptor.EnumOptions;
import app.proto.descriptor.EnumValueOptions;
import app.proto.descriptor.ExtensionRange;
import app.proto.descriptor.FieldDescriptorOptions;
import app.proto.descriptor.FieldOptions;
import app.proto.descriptor.FileOptions;
import app.proto.descriptor.FileOptionsBase;
import app.proto.descriptor.MessageOptions;
import app.proto.descriptor.MethodOptions;
import app.proto.descriptor.OneofOptions;
import app.proto.descriptor.ServiceOptions;
import app.proto.lite.DataType;
import app.proto.lite.ExtensionDescriptor;
import app.proto.lite.ExtensionFactory;
import app.proto.lite.ExtensionVisitor;

public abstract class ExtensionRegistrar {
    /**
     * Each constant below is assigned exactly once, in the static block at the end of the class.
     */
    public static final ExtensionDescriptor intOption;
    public static final ExtensionDescriptor fileOptionsExtension;
    public static final ExtensionDescriptor messageOptionsExtension;
    public static final ExtensionDescriptor enumOptionsExtension;
    public static final ExtensionDescriptor fieldOptionsA;
    public static final ExtensionDescriptor fieldOptionsB;
    public static final ExtensionDescriptor fieldOptionsC;
    public static final ExtensionDescriptor enumValueOptions;
    public static final ExtensionDescriptor serviceOptionsExtension;
    public static final ExtensionDescriptor methodOptionsExtension;
    public static final ExtensionDescriptor oneofOptionsExtension;
    public static final ExtensionDescriptor extensionRangeOptions;

    /**
     * Adds all twelve descriptors, one call each, in the order the fields are declared; calling it
     * again repeats every add.
     */
    public static void registerAll(ExtensionVisitor extensionVisitor){
        extensionVisitor.add(intOption);
        extensionVisitor.add(fileOptionsExtension);
        extensionVisitor.add(messageOptionsExtension);
        extensionVisitor.add(enumOptionsExtension);
        extensionVisitor.add(fieldOptionsA);
        extensionVisitor.add(fieldOptionsB);
        extensionVisitor.add(fieldOptionsC);
        extensionVisitor.add(enumValueOptions);
        extensionVisitor.add(serviceOptionsExtension);
        extensionVisitor.add(methodOptionsExtension);
        extensionVisitor.add(oneofOptionsExtension);
        extensionVisitor.add(extensionRangeOptions);
    }

    static {
        // The only descriptor with a non-message type, INT32 with Integer values; it passes 0 and
        // null as its second and third arguments.
        intOption =
                ExtensionFactory.newExtension(
                        FieldOptions.DEFAULT_INSTANCE,
                        0,
                        null,
                        151,
                        DataType.INT32,
                        Integer.class);

        // Message descriptors follow one pattern: a first default instance, ExtensionRange's
        // default instance, a value, DataType.MESSAGE and ExtensionRange.class; only the first and
        // third arguments vary.
        fileOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        FileOptionsBase.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        // This one and enumOptionsExtension, serviceOptionsExtension, methodOptionsExtension,
        // oneofOptionsExtension and extensionRangeOptions all use 150, like fileOptionsExtension,
        // so they differ from it only in the first default instance.
        messageOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        FieldDescriptorOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        // Built on FileOptions' default instance, while fileOptionsExtension above uses
        // FileOptionsBase.
        enumOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        FileOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        // fieldOptionsA, fieldOptionsB and fieldOptionsC share MessageOptions' default instance
        // and differ only in the value: 150, 152 and 153 in turn.
        fieldOptionsA =
                ExtensionFactory.newMessageExtension(
                        MessageOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        fieldOptionsB =
                ExtensionFactory.newMessageExtension(
                        MessageOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        152,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        fieldOptionsC =
                ExtensionFactory.newMessageExtension(
                        MessageOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        153,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        // Also built on MessageOptions, but through newExtension: EnumValueOptions' default
        // instance is passed twice and EnumValueOptions.class is the value class, with 151, the
        // same number intOption uses.
        enumValueOptions =
                ExtensionFactory.newExtension(
                        MessageOptions.DEFAULT_INSTANCE,
                        EnumValueOptions.DEFAULT_INSTANCE,
                        EnumValueOptions.DEFAULT_INSTANCE,
                        151,
                        DataType.MESSAGE,
                        EnumValueOptions.class);

        // Takes MethodOptions' default instance, and methodOptionsExtension below takes
        // ServiceOptions'; each field's pairing is set only by these arguments.
        serviceOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        MethodOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        methodOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        ServiceOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        // Pairs with EnumOptions' default instance, and extensionRangeOptions below with
        // OneofOptions'.
        oneofOptionsExtension =
                ExtensionFactory.newMessageExtension(
                        EnumOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);

        extensionRangeOptions =
                ExtensionFactory.newMessageExtension(
                        OneofOptions.DEFAULT_INSTANCE,
                        ExtensionRange.DEFAULT_INSTANCE,
                        150,
                        DataType.MESSAGE,
                        ExtensionRange.class);
    }
}
