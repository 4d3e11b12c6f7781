/*
 * Defines the protobuf lite message Message and its nested MessageContext and MessagePacket, each
 * with an immutable value class, a Builder, and binary encoding and parsing. Builder setters call
 * copyOnWrite and then a private mutator on the held instance. writeTo and getSerializedSize skip
 * fields at their default, while parseFrom hands input to the library, which fills a new instance
 * through the MERGE_FROM_STREAM branch of dynamicMethod. A Message holds four strings, an optional
 * MessageContext and a list of MessagePacket values; a packet holds a string, three integers,
 * bytes and a string-to-bytes map. Each type shares one immutable DEFAULT_INSTANCE and a lazily
 * made PARSER.
 */
package norroren.com.proto;

/**
 * Holder for the message types only: the private constructor below means no instance of the outer
 * class can be made, and every member is static or a nested type.
 */
public final class MessageFactory {
  private MessageFactory() {}
  /**
   * The body is empty, so passing any registry leaves it unchanged; no extensions are declared
   * here.
   */
  public static void registerAllExtensions(
      @SuppressWarnings("unused") com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code Message}
   */
  public  static final class Message extends
      com.google.protobuf.GeneratedMessageLite<
          Message, Message.Builder> implements
      // @@protoc_insertion_point(message_implements:Message)
      MessageOrBuilder {
    /**
     * Combined with another message's bits by bitwise OR when the merge visitor runs in
     * dynamicMethod; no accessor in this class reads it.
     */
    private int bitField0_;
    /**
     * Every string starts as "" and the packet list as the shared empty list, so writeTo,
     * getSerializedSize and VISIT can call isEmpty and size without null checks; context_ is left
     * null, which is how hasContext reports that no context is set.
     */
    private Message() {
      cid_ = "";
      uid_ = "";
      sid_ = "";
      domain_ = "";
      packet_ = emptyProtobufList();
    }
    /**
     * Read-only view implemented both by MessageContext and by its Builder, so code that only
     * reads the five strings can accept either.
     */
    public interface MessageContextOrBuilder extends
        // @@protoc_insertion_point(interface_extends:Message.MessageContext)
        com.google.protobuf.MessageLiteOrBuilder {

      /**
       * <code>optional string ln = 1;</code>
       */
      java.lang.String getLn();
      /**
       * <code>optional string ln = 1;</code>
       */
      com.google.protobuf.ByteString
          getLnBytes();

      /**
       * <code>optional string lv = 2;</code>
       */
      java.lang.String getLv();
      /**
       * <code>optional string lv = 2;</code>
       */
      com.google.protobuf.ByteString
          getLvBytes();

      /**
       * <code>optional string ip = 3;</code>
       */
      java.lang.String getIp();
      /**
       * <code>optional string ip = 3;</code>
       */
      com.google.protobuf.ByteString
          getIpBytes();

      /**
       * <code>optional string ref = 4;</code>
       */
      java.lang.String getRef();
      /**
       * <code>optional string ref = 4;</code>
       */
      com.google.protobuf.ByteString
          getRefBytes();

      /**
       * <code>optional string ua = 5;</code>
       */
      java.lang.String getUa();
      /**
       * <code>optional string ua = 5;</code>
       */
      com.google.protobuf.ByteString
          getUaBytes();
    }
    /**
     * Protobuf type {@code Message.MessageContext}
     */
    public  static final class MessageContext extends
        com.google.protobuf.GeneratedMessageLite<
            MessageContext, MessageContext.Builder> implements
        // @@protoc_insertion_point(message_implements:Message.MessageContext)
        MessageContextOrBuilder {
      /**
       * Starting each of the five strings at "" keeps them non-null from construction on; the
       * setters keep that rule, so isEmpty can be called on any of them at any time.
       */
      private MessageContext() {
        ln_ = "";
        lv_ = "";
        ip_ = "";
        ref_ = "";
        ua_ = "";
      }
      /**
       * On the wire the tag for field 1 with length-delimited type is 1 << 3 | 2 = 10, which is
       * the value the parse loop in dynamicMethod switches on for ln_.
       */
      public static final int LN_FIELD_NUMBER = 1;
      private java.lang.String ln_;
      /**
       * <code>optional string ln = 1;</code>
       */
      public java.lang.String getLn() {
        // Never returns null: the constructor sets "" and both setters reject null.
        return ln_;
      }
      /**
       * <code>optional string ln = 1;</code>
       */
      public com.google.protobuf.ByteString
          getLnBytes() {
        // Encodes the string afresh on every call, so each call allocates a new ByteString whose
        // cost grows with the string's length.
        return com.google.protobuf.ByteString.copyFromUtf8(ln_);
      }
      /**
       * <code>optional string ln = 1;</code>
       */
      private void setLn(
          java.lang.String value) {
        // Rejecting null keeps the invariant that ln_ is never null, which writeTo,
        // getSerializedSize and VISIT depend on when they call isEmpty.
        if (value == null) {
          throw new NullPointerException();
        }

        ln_ = value;
      }
      /**
       * <code>optional string ln = 1;</code>
       */
      private void clearLn() {

        // The default instance's ln_ is "", so after clearing, ln_ is empty and writeTo no longer
        // emits field 1.
        ln_ = getDefaultInstance().getLn();
      }
      /**
       * <code>optional string ln = 1;</code>
       */
      private void setLnBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Throws if the bytes are not valid UTF-8, before the field is touched, so on bad input
        // ln_ keeps its previous value.
        checkByteStringIsUtf8(value);

        ln_ = value.toStringUtf8();
      }

      /**
       * Field 2, tag 2 << 3 | 2 = 18 in the parse loop; getters and setters follow the same null
       * and UTF-8 rules as ln.
       */
      public static final int LV_FIELD_NUMBER = 2;
      private java.lang.String lv_;
      /**
       * <code>optional string lv = 2;</code>
       */
      public java.lang.String getLv() {
        // Never null, for the same reason as getLn.
        return lv_;
      }
      /**
       * <code>optional string lv = 2;</code>
       */
      public com.google.protobuf.ByteString
          getLvBytes() {
        // Like getLnBytes, allocates a fresh UTF-8 copy per call.
        return com.google.protobuf.ByteString.copyFromUtf8(lv_);
      }
      /**
       * <code>optional string lv = 2;</code>
       */
      private void setLv(
          java.lang.String value) {
        // Null is refused so lv_ stays usable with isEmpty during encoding and merging.
        if (value == null) {
          throw new NullPointerException();
        }

        lv_ = value;
      }
      /**
       * <code>optional string lv = 2;</code>
       */
      private void clearLv() {

        // Resets to "", which writeTo treats as unset and skips.
        lv_ = getDefaultInstance().getLv();
      }
      /**
       * <code>optional string lv = 2;</code>
       */
      private void setLvBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Invalid UTF-8 throws here, leaving lv_ unchanged.
        checkByteStringIsUtf8(value);

        lv_ = value.toStringUtf8();
      }

      /**
       * Field 3, parsed under tag 3 << 3 | 2 = 26.
       */
      public static final int IP_FIELD_NUMBER = 3;
      private java.lang.String ip_;
      /**
       * <code>optional string ip = 3;</code>
       */
      public java.lang.String getIp() {
        return ip_;
      }
      /**
       * <code>optional string ip = 3;</code>
       */
      public com.google.protobuf.ByteString
          getIpBytes() {
        // Fresh ByteString on each call, built from the stored Java string.
        return com.google.protobuf.ByteString.copyFromUtf8(ip_);
      }
      /**
       * <code>optional string ip = 3;</code>
       */
      private void setIp(
          java.lang.String value) {
        // Refusing null keeps ip_ valid for isEmpty in writeTo and VISIT.
        if (value == null) {
          throw new NullPointerException();
        }

        ip_ = value;
      }
      /**
       * <code>optional string ip = 3;</code>
       */
      private void clearIp() {

        // Back to the empty default, so field 3 is dropped from output.
        ip_ = getDefaultInstance().getIp();
      }
      /**
       * <code>optional string ip = 3;</code>
       */
      private void setIpBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // A byte string that is not valid UTF-8 throws before ip_ is assigned.
        checkByteStringIsUtf8(value);

        ip_ = value.toStringUtf8();
      }

      /**
       * Field 4, parsed under tag 4 << 3 | 2 = 34.
       */
      public static final int REF_FIELD_NUMBER = 4;
      private java.lang.String ref_;
      /**
       * <code>optional string ref = 4;</code>
       */
      public java.lang.String getRef() {
        return ref_;
      }
      /**
       * <code>optional string ref = 4;</code>
       */
      public com.google.protobuf.ByteString
          getRefBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(ref_);
      }
      /**
       * <code>optional string ref = 4;</code>
       */
      private void setRef(
          java.lang.String value) {
        // Null rejected; ref_ remains non-null.
        if (value == null) {
          throw new NullPointerException();
        }

        ref_ = value;
      }
      /**
       * <code>optional string ref = 4;</code>
       */
      private void clearRef() {

        // Clearing sets "", and an empty ref_ is not written.
        ref_ = getDefaultInstance().getRef();
      }
      /**
       * <code>optional string ref = 4;</code>
       */
      private void setRefBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // UTF-8 is checked first, so a failed call changes nothing.
        checkByteStringIsUtf8(value);

        ref_ = value.toStringUtf8();
      }

      /**
       * Field 5, parsed under tag 5 << 3 | 2 = 42.
       */
      public static final int UA_FIELD_NUMBER = 5;
      private java.lang.String ua_;
      /**
       * <code>optional string ua = 5;</code>
       */
      public java.lang.String getUa() {
        return ua_;
      }
      /**
       * <code>optional string ua = 5;</code>
       */
      public com.google.protobuf.ByteString
          getUaBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(ua_);
      }
      /**
       * <code>optional string ua = 5;</code>
       */
      private void setUa(
          java.lang.String value) {
        // Null rejected; ua_ remains non-null.
        if (value == null) {
          throw new NullPointerException();
        }

        ua_ = value;
      }
      /**
       * <code>optional string ua = 5;</code>
       */
      private void clearUa() {

        // Clearing sets "", and an empty ua_ is not written.
        ua_ = getDefaultInstance().getUa();
      }
      /**
       * <code>optional string ua = 5;</code>
       */
      private void setUaBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // UTF-8 is checked first, so a failed call changes nothing.
        checkByteStringIsUtf8(value);

        ua_ = value.toStringUtf8();
      }

      /**
       * Emits fields in ascending number order and only when non-empty, so an empty string and a
       * cleared field encode identically and cannot be told apart after a round trip.
       */
      @java.lang.Override
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        if (!ln_.isEmpty()) {
          output.writeString(1, getLn());
        }
        if (!lv_.isEmpty()) {
          output.writeString(2, getLv());
        }
        if (!ip_.isEmpty()) {
          output.writeString(3, getIp());
        }
        if (!ref_.isEmpty()) {
          output.writeString(4, getRef());
        }
        if (!ua_.isEmpty()) {
          output.writeString(5, getUa());
        }
      }

      public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until a size has been computed; any other value is
        // returned at once without walking the fields.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // Each present string adds its tag byte, a varint length and its UTF-8 bytes; for example
        // ln "abc" adds 1 + 1 + 3 = 5 bytes, and ua "" adds nothing because it is skipped.
        size = 0;
        if (!ln_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getLn());
        }
        if (!lv_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(2, getLv());
        }
        if (!ip_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(3, getIp());
        }
        if (!ref_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(4, getRef());
        }
        if (!ua_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(5, getUa());
        }
        // Caching the sum lets repeated calls skip the walk; the checks mirror writeTo exactly, so
        // the number matches what writeTo emits.
        memoizedSerializedSize = size;
        return size;
      }

      /**
       * Each parseFrom overload passes DEFAULT_INSTANCE to the library as the prototype of the
       * type to produce; malformed bytes surface as InvalidProtocolBufferException.
       */
      public static MessageContext parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static MessageContext parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static MessageContext parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static MessageContext parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static MessageContext parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static MessageContext parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix followed by that many bytes of message; per the protobuf API
       * it returns null if the stream is already at its end.
       */
      public static MessageContext parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static MessageContext parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static MessageContext parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static MessageContext parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      /**
       * Starts from DEFAULT_INSTANCE, so every field of the new builder is at its default; the
       * cast narrows the library's generic builder type to this Builder.
       */
      public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(MessageContext prototype) {
        // Copies prototype's non-empty strings into a fresh builder through the library's merge,
        // which runs the VISIT branch of dynamicMethod.
        return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * Protobuf type {@code Message.MessageContext}
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            MessageContext, Builder> implements
          // @@protoc_insertion_point(builder_implements:Message.MessageContext)
          MessageContextOrBuilder {
        // Construct using MessageContext.newBuilder()
        private Builder() {
          // Passing DEFAULT_INSTANCE makes the builder start from the shared defaults; the
          // library's copyOnWrite then gives it its own instance before the first change.
          super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional string ln = 1;</code>
         */
        public java.lang.String getLn() {
          // Reads go straight to the held instance without copying.
          return instance.getLn();
        }
        /**
         * <code>optional string ln = 1;</code>
         */
        public com.google.protobuf.ByteString
            getLnBytes() {
          return instance.getLnBytes();
        }
        /**
         * <code>optional string ln = 1;</code>
         */
        public Builder setLn(
            java.lang.String value) {
          // copyOnWrite runs before the mutation so a message already returned from build is not
          // changed by later setter calls on this builder.
          copyOnWrite();
          instance.setLn(value);
          return this;
        }
        /**
         * <code>optional string ln = 1;</code>
         */
        public Builder clearLn() {
          // Same copy-before-change order as setLn; the instance's clearLn then restores "".
          copyOnWrite();
          instance.clearLn();
          return this;
        }
        /**
         * <code>optional string ln = 1;</code>
         */
        public Builder setLnBytes(
            com.google.protobuf.ByteString value) {
          // If the bytes are null or not UTF-8 the instance setter throws after the copy, and the
          // field keeps its old value.
          copyOnWrite();
          instance.setLnBytes(value);
          return this;
        }

        /**
         * <code>optional string lv = 2;</code>
         */
        public java.lang.String getLv() {
          return instance.getLv();
        }
        /**
         * <code>optional string lv = 2;</code>
         */
        public com.google.protobuf.ByteString
            getLvBytes() {
          return instance.getLvBytes();
        }
        /**
         * <code>optional string lv = 2;</code>
         */
        public Builder setLv(
            java.lang.String value) {
          // Copy first, then delegate; null throws from the instance setter.
          copyOnWrite();
          instance.setLv(value);
          return this;
        }
        /**
         * <code>optional string lv = 2;</code>
         */
        public Builder clearLv() {
          // Copy first, then reset lv to "".
          copyOnWrite();
          instance.clearLv();
          return this;
        }
        /**
         * <code>optional string lv = 2;</code>
         */
        public Builder setLvBytes(
            com.google.protobuf.ByteString value) {
          // Copy first; the instance setter validates null and UTF-8.
          copyOnWrite();
          instance.setLvBytes(value);
          return this;
        }

        /**
         * <code>optional string ip = 3;</code>
         */
        public java.lang.String getIp() {
          return instance.getIp();
        }
        /**
         * <code>optional string ip = 3;</code>
         */
        public com.google.protobuf.ByteString
            getIpBytes() {
          return instance.getIpBytes();
        }
        /**
         * <code>optional string ip = 3;</code>
         */
        public Builder setIp(
            java.lang.String value) {
          // Copy first, then delegate to the instance setter.
          copyOnWrite();
          instance.setIp(value);
          return this;
        }
        /**
         * <code>optional string ip = 3;</code>
         */
        public Builder clearIp() {
          // Copy first, then reset ip to "".
          copyOnWrite();
          instance.clearIp();
          return this;
        }
        /**
         * <code>optional string ip = 3;</code>
         */
        public Builder setIpBytes(
            com.google.protobuf.ByteString value) {
          // Copy first; invalid UTF-8 throws and leaves ip unchanged.
          copyOnWrite();
          instance.setIpBytes(value);
          return this;
        }

        /**
         * <code>optional string ref = 4;</code>
         */
        public java.lang.String getRef() {
          return instance.getRef();
        }
        /**
         * <code>optional string ref = 4;</code>
         */
        public com.google.protobuf.ByteString
            getRefBytes() {
          return instance.getRefBytes();
        }
        /**
         * <code>optional string ref = 4;</code>
         */
        public Builder setRef(
            java.lang.String value) {
          // Copy first, then delegate to the instance setter.
          copyOnWrite();
          instance.setRef(value);
          return this;
        }
        /**
         * <code>optional string ref = 4;</code>
         */
        public Builder clearRef() {
          // Copy first, then reset ref to "".
          copyOnWrite();
          instance.clearRef();
          return this;
        }
        /**
         * <code>optional string ref = 4;</code>
         */
        public Builder setRefBytes(
            com.google.protobuf.ByteString value) {
          // Copy first; invalid UTF-8 throws and leaves ref unchanged.
          copyOnWrite();
          instance.setRefBytes(value);
          return this;
        }

        /**
         * <code>optional string ua = 5;</code>
         */
        public java.lang.String getUa() {
          return instance.getUa();
        }
        /**
         * <code>optional string ua = 5;</code>
         */
        public com.google.protobuf.ByteString
            getUaBytes() {
          return instance.getUaBytes();
        }
        /**
         * <code>optional string ua = 5;</code>
         */
        public Builder setUa(
            java.lang.String value) {
          // Copy first, then delegate to the instance setter.
          copyOnWrite();
          instance.setUa(value);
          return this;
        }
        /**
         * <code>optional string ua = 5;</code>
         */
        public Builder clearUa() {
          // Copy first, then reset ua to "".
          copyOnWrite();
          instance.clearUa();
          return this;
        }
        /**
         * <code>optional string ua = 5;</code>
         */
        public Builder setUaBytes(
            com.google.protobuf.ByteString value) {
          // Copy first; invalid UTF-8 throws and leaves ua unchanged.
          copyOnWrite();
          instance.setUaBytes(value);
          return this;
        }

        // @@protoc_insertion_point(builder_scope:Message.MessageContext)
      }
      /**
       * Single dispatch point through which the library asks for new instances, builders, merging,
       * parsing, freezing and the parser; each case handles one MethodToInvoke value.
       */
      @java.lang.Override
      @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
      protected final java.lang.Object dynamicMethod(
          com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
          java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new MessageContext();
          }
          // Returns a non-null value without checking anything; MessageContext declares no
          // required fields.
          case IS_INITIALIZED: {
            return DEFAULT_INSTANCE;
          }
          // Nothing needs freezing because all five fields are Strings, which cannot be changed.
          case MAKE_IMMUTABLE: {
            return null;
          }
          case NEW_BUILDER: {
            return new Builder();
          }
          // Presence for each string is "non-empty", so under the merge visitor a non-empty value
          // from other replaces this one and an empty one is ignored; for example this ln "a"
          // merged with other ln "" stays "a", while other ln "b" gives "b".
          case VISIT: {
            Visitor visitor = (Visitor) arg0;
            MessageContext other = (MessageContext) arg1;
            ln_ = visitor.visitString(!ln_.isEmpty(), ln_,
                !other.ln_.isEmpty(), other.ln_);
            lv_ = visitor.visitString(!lv_.isEmpty(), lv_,
                !other.lv_.isEmpty(), other.lv_);
            ip_ = visitor.visitString(!ip_.isEmpty(), ip_,
                !other.ip_.isEmpty(), other.ip_);
            ref_ = visitor.visitString(!ref_.isEmpty(), ref_,
                !other.ref_.isEmpty(), other.ref_);
            ua_ = visitor.visitString(!ua_.isEmpty(), ua_,
                !other.ua_.isEmpty(), other.ua_);
            // The block is empty because MessageContext keeps no presence bits, unlike Message and
            // MessagePacket, which OR in bitField0_ here.
            if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
                .INSTANCE) {
            }
            return this;
          }
          // Reads tag after tag until readTag returns 0 at end of input or skipField reports an
          // end-group tag; a field seen twice keeps its last value, and unknown fields are skipped
          // and not kept.
          case MERGE_FROM_STREAM: {
            com.google.protobuf.CodedInputStream input =
                (com.google.protobuf.CodedInputStream) arg0;
            com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                (com.google.protobuf.ExtensionRegistryLite) arg1;
            try {
              boolean done = false;
              while (!done) {
                int tag = input.readTag();
                switch (tag) {
                  // A tag of 0 marks the end of the input, which stops the loop.
                  case 0:
                    done = true;
                    break;
                  // Placing default before the numbered cases does not change matching; unknown
                  // tags are skipped by their wire type.
                  default: {
                    if (!input.skipField(tag)) {
                      done = true;
                    }
                    break;
                  }
                  // Tag 10 is field 1 with wire type 2; readStringRequireUtf8 throws on invalid
                  // UTF-8 rather than storing a damaged string.
                  case 10: {
                    java.lang.String s = input.readStringRequireUtf8();

                    ln_ = s;
                    break;
                  }
                  case 18: {
                    java.lang.String s = input.readStringRequireUtf8();

                    lv_ = s;
                    break;
                  }
                  case 26: {
                    java.lang.String s = input.readStringRequireUtf8();

                    ip_ = s;
                    break;
                  }
                  case 34: {
                    java.lang.String s = input.readStringRequireUtf8();

                    ref_ = s;
                    break;
                  }
                  case 42: {
                    java.lang.String s = input.readStringRequireUtf8();

                    ua_ = s;
                    break;
                  }
                }
              }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
              // Parse errors leave as an unchecked RuntimeException wrapping an
              // InvalidProtocolBufferException that carries this partly filled message.
              throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
            } catch (java.io.IOException e) {
              // Any other IOException is converted to an InvalidProtocolBufferException with the
              // same text before wrapping, so callers see one exception type.
              throw new java.lang.RuntimeException(
                  new com.google.protobuf.InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // Also reached by fall-through once the MERGE_FROM_STREAM loop ends, so that branch
          // returns DEFAULT_INSTANCE as well.
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            // Double-checked locking: the unsynchronized test skips the lock once PARSER exists,
            // and the second test inside the lock stops two threads from each creating one.
            if (PARSER == null) {    synchronized (MessageContext.class) {
                if (PARSER == null) {
                  PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
          }
        }
        // Any MethodToInvoke value not handled above throws.
        throw new UnsupportedOperationException();
      }


      // @@protoc_insertion_point(class_scope:Message.MessageContext)
      private static final MessageContext DEFAULT_INSTANCE;
      static {
        // The default instance is created and frozen once when the class initializes;
        // getDefaultInstance, the clear methods, newBuilder and the parser all share it.
        DEFAULT_INSTANCE = new MessageContext();
        DEFAULT_INSTANCE.makeImmutable();
      }

      public static MessageContext getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      /**
       * volatile makes a parser published by one thread fully visible to others, which the
       * double-checked locking in GET_PARSER relies on.
       */
      private static volatile com.google.protobuf.Parser<MessageContext> PARSER;

      public static com.google.protobuf.Parser<MessageContext> parser() {
        // Goes through getParserForType, which reaches the GET_PARSER branch, so the parser is
        // created on first use.
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    /**
     * Read-only view implemented both by MessagePacket and its Builder.
     */
    public interface MessagePacketOrBuilder extends
        // @@protoc_insertion_point(interface_extends:Message.MessagePacket)
        com.google.protobuf.MessageLiteOrBuilder {

      /**
       * <code>optional string vid = 1;</code>
       */
      java.lang.String getVid();
      /**
       * <code>optional string vid = 1;</code>
       */
      com.google.protobuf.ByteString
          getVidBytes();

      /**
       * <code>optional int64 ts = 2;</code>
       */
      long getTs();

      /**
       * <code>optional int32 status = 3;</code>
       */
      int getStatus();

      /**
       * <code>optional int32 size = 4;</code>
       */
      int getSize();

      /**
       * <code>optional bytes data = 5;</code>
       */
      com.google.protobuf.ByteString getData();

      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */
      int getPayloadCount();
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */
      boolean containsPayload(
          java.lang.String key);
      /**
       * Use {@link #getPayloadMap()} instead.
       */
      @java.lang.Deprecated
      java.util.Map<java.lang.String, com.google.protobuf.ByteString>
      getPayload();
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */
      java.util.Map<java.lang.String, com.google.protobuf.ByteString>
      getPayloadMap();
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */

      com.google.protobuf.ByteString getPayloadOrDefault(
          java.lang.String key,
          com.google.protobuf.ByteString defaultValue);
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */

      com.google.protobuf.ByteString getPayloadOrThrow(
          java.lang.String key);
    }
    /**
     * Protobuf type {@code Message.MessagePacket}
     */
    public  static final class MessagePacket extends
        com.google.protobuf.GeneratedMessageLite<
            MessagePacket, MessagePacket.Builder> implements
        // @@protoc_insertion_point(message_implements:Message.MessagePacket)
        MessagePacketOrBuilder {
      /**
       * ORed with another packet's bits when the merge visitor runs; no accessor here reads it.
       */
      private int bitField0_;
      /**
       * vid_ starts at "" and data_ at ByteString.EMPTY so isEmpty can be called on both; the
       * three numbers default to 0 and payload_ is set where it is declared.
       */
      private MessagePacket() {
        vid_ = "";
        data_ = com.google.protobuf.ByteString.EMPTY;
      }
      /**
       * Field 1, parsed under tag 10.
       */
      public static final int VID_FIELD_NUMBER = 1;
      private java.lang.String vid_;
      /**
       * <code>optional string vid = 1;</code>
       */
      public java.lang.String getVid() {
        return vid_;
      }
      /**
       * <code>optional string vid = 1;</code>
       */
      public com.google.protobuf.ByteString
          getVidBytes() {
        // Encodes vid_ afresh on each call.
        return com.google.protobuf.ByteString.copyFromUtf8(vid_);
      }
      /**
       * <code>optional string vid = 1;</code>
       */
      private void setVid(
          java.lang.String value) {
        // Null rejected, so vid_ is never null.
        if (value == null) {
          throw new NullPointerException();
        }

        vid_ = value;
      }
      /**
       * <code>optional string vid = 1;</code>
       */
      private void clearVid() {

        // Resets to "", which writeTo skips.
        vid_ = getDefaultInstance().getVid();
      }
      /**
       * <code>optional string vid = 1;</code>
       */
      private void setVidBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Invalid UTF-8 throws before vid_ changes.
        checkByteStringIsUtf8(value);

        vid_ = value.toStringUtf8();
      }

      /**
       * Field 2 is a varint, so its tag is 2 << 3 | 0 = 16.
       */
      public static final int TS_FIELD_NUMBER = 2;
      private long ts_;
      /**
       * <code>optional int64 ts = 2;</code>
       */
      public long getTs() {
        return ts_;
      }
      /**
       * <code>optional int64 ts = 2;</code>
       */
      private void setTs(long value) {

        // Any long is accepted; 0 equals the default and is therefore not written, so a ts of 0
        // cannot be told from an unset one.
        ts_ = value;
      }
      /**
       * <code>optional int64 ts = 2;</code>
       */
      private void clearTs() {

        ts_ = 0L;
      }

      /**
       * Field 3 is a varint with tag 24; as an int32, a negative status is sign-extended on the
       * wire to a 10-byte varint, so -1 costs 1 + 10 = 11 bytes.
       */
      public static final int STATUS_FIELD_NUMBER = 3;
      private int status_;
      /**
       * <code>optional int32 status = 3;</code>
       */
      public int getStatus() {
        return status_;
      }
      /**
       * <code>optional int32 status = 3;</code>
       */
      private void setStatus(int value) {

        // Any int is accepted; 0 is treated as unset.
        status_ = value;
      }
      /**
       * <code>optional int32 status = 3;</code>
       */
      private void clearStatus() {

        status_ = 0;
      }

      /**
       * Field 4 is a varint with tag 32.
       */
      public static final int SIZE_FIELD_NUMBER = 4;
      private int size_;
      /**
       * <code>optional int32 size = 4;</code>
       */
      public int getSize() {
        return size_;
      }
      /**
       * <code>optional int32 size = 4;</code>
       */
      private void setSize(int value) {

        // Any int is accepted; 0 is treated as unset.
        size_ = value;
      }
      /**
       * <code>optional int32 size = 4;</code>
       */
      private void clearSize() {

        size_ = 0;
      }

      /**
       * Field 5 is length-delimited with tag 42.
       */
      public static final int DATA_FIELD_NUMBER = 5;
      private com.google.protobuf.ByteString data_;
      /**
       * <code>optional bytes data = 5;</code>
       */
      public com.google.protobuf.ByteString getData() {
        return data_;
      }
      /**
       * <code>optional bytes data = 5;</code>
       */
      private void setData(com.google.protobuf.ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }

        // ByteString cannot be changed, so storing the caller's reference shares no mutable state.
        data_ = value;
      }
      /**
       * <code>optional bytes data = 5;</code>
       */
      private void clearData() {

        // The default instance holds ByteString.EMPTY, so data_ returns to the empty value writeTo
        // skips.
        data_ = getDefaultInstance().getData();
      }

      /**
       * Field 6 is length-delimited with tag 6 << 3 | 2 = 50; each map entry is one occurrence of
       * it.
       */
      public static final int PAYLOAD_FIELD_NUMBER = 6;
      /**
       * Nested holder so the entry descriptor is built only on first use of payload; it describes
       * an entry as key field 1, a string defaulting to "", and value field 2, bytes defaulting to
       * EMPTY, and is used to write, size and parse every entry.
       */
      private static final class PayloadDefaultEntryHolder {
        static final com.google.protobuf.MapEntryLite<
            java.lang.String, com.google.protobuf.ByteString> defaultEntry =
                com.google.protobuf.MapEntryLite
                .<java.lang.String, com.google.protobuf.ByteString>newDefaultInstance(
                    com.google.protobuf.WireFormat.FieldType.STRING,
                    "",
                    com.google.protobuf.WireFormat.FieldType.BYTES,
                    com.google.protobuf.ByteString.EMPTY);
      }
      /**
       * Begins as the library's shared empty map field, which must not be written to;
       * internalGetMutablePayload swaps in a private copy before any change.
       */
      private com.google.protobuf.MapFieldLite<
          java.lang.String, com.google.protobuf.ByteString> payload_ =
              com.google.protobuf.MapFieldLite.emptyMapField();
      private com.google.protobuf.MapFieldLite<
          java.lang.String, com.google.protobuf.ByteString>
      internalGetPayload() {
        return payload_;
      }
      /**
       * Copy-on-first-write: when the current map is the frozen shared empty one, or was frozen by
       * MAKE_IMMUTABLE, it is replaced by a mutable copy so the shared one stays untouched.
       */
      private com.google.protobuf.MapFieldLite<
          java.lang.String, com.google.protobuf.ByteString>
      internalGetMutablePayload() {
        if (!payload_.isMutable()) {
          payload_ = payload_.mutableCopy();
         }
        return payload_;
      }

      public int getPayloadCount() {
        return internalGetPayload().size();
      }
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */
      public boolean containsPayload(
          java.lang.String key) {
        // Null keys are refused up front rather than passed to the map.
        if (key == null) {
          throw new NullPointerException();
        }

        return internalGetPayload().containsKey(key);
      }
      /**
       * Use {@link #getPayloadMap()} instead.
       */
      @java.lang.Deprecated
      public java.util.Map<java.lang.String, com.google.protobuf.ByteString> getPayload() {
        return getPayloadMap();
      }
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */

      public java.util.Map<java.lang.String, com.google.protobuf.ByteString> getPayloadMap() {
        // Wraps the current map so callers cannot change it; if payload_ is later replaced by a
        // mutable copy, a view taken earlier keeps showing the old map.
        return java.util.Collections.unmodifiableMap(
            internalGetPayload());
      }
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */

      public com.google.protobuf.ByteString getPayloadOrDefault(
          java.lang.String key,
          com.google.protobuf.ByteString defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        }

        java.util.Map<java.lang.String, com.google.protobuf.ByteString> map =
            internalGetPayload();
        // Checks presence before get, so a present key returns its stored value and a missing one
        // returns defaultValue, which may itself be null.
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }
      /**
       * <code>map&lt;string, bytes&gt; payload = 6;</code>
       */

      public com.google.protobuf.ByteString getPayloadOrThrow(
          java.lang.String key) {
        if (key == null) {
          throw new NullPointerException();
        }

        java.util.Map<java.lang.String, com.google.protobuf.ByteString> map =
            internalGetPayload();
        // A missing key throws IllegalArgumentException instead of returning null.
        if (!map.containsKey(key)) {
          throw new java.lang.IllegalArgumentException();
        }
        return map.get(key);
      }

      /**
       * Called only by the Builder's mutators after copyOnWrite.
       */
      private java.util.Map<java.lang.String, com.google.protobuf.ByteString>
      getMutablePayloadMap() {
        return internalGetMutablePayload();
      }

      @java.lang.Override
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Scalars are written in number order and only when non-zero or non-empty; the map follows
        // last.
        if (!vid_.isEmpty()) {
          output.writeString(1, getVid());
        }
        if (ts_ != 0L) {
          output.writeInt64(2, ts_);
        }
        if (status_ != 0) {
          output.writeInt32(3, status_);
        }
        if (size_ != 0) {
          output.writeInt32(4, size_);
        }
        if (!data_.isEmpty()) {
          output.writeBytes(5, data_);
        }
        // Each map entry becomes its own field 6 occurrence, in the map's iteration order; an
        // empty map writes nothing.
        for (java.util.Map.Entry<java.lang.String, com.google.protobuf.ByteString> entry
             : internalGetPayload().entrySet()) {
          // serializeTo writes tag 50, the entry length, then key and value as fields 1 and 2 of
          // the entry.
          PayloadDefaultEntryHolder.defaultEntry
          .serializeTo(output, 6,
              entry.getKey(), entry.getValue());
        }
      }

      public int getSerializedSize() {
        // A value of -1 means the size has not been computed; any other value is the cached total.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (!vid_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getVid());
        }
        // computeInt64Size counts the tag and the varint; for example ts 300 takes 1 + 2 = 3 bytes
        // and ts 1 takes 2.
        if (ts_ != 0L) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt64Size(2, ts_);
        }
        if (status_ != 0) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(3, status_);
        }
        if (size_ != 0) {
          size += com.google.protobuf.CodedOutputStream
            .computeInt32Size(4, size_);
        }
        // data counts its tag, a varint length and its bytes; 4 bytes of data add 1 + 1 + 4 = 6.
        if (!data_.isEmpty()) {
          size += com.google.protobuf.CodedOutputStream
            .computeBytesSize(5, data_);
        }
        // Every map entry adds its own tag, length prefix and encoded key and value, matching what
        // writeTo emits per entry.
        for (java.util.Map.Entry<java.lang.String, com.google.protobuf.ByteString> entry
             : internalGetPayload().entrySet()) {
          size += PayloadDefaultEntryHolder.defaultEntry
          .computeMessageSize(6,
              entry.getKey(), entry.getValue());
        }
        // Caching lets later calls return at once.
        memoizedSerializedSize = size;
        return size;
      }

      /**
       * Each overload passes DEFAULT_INSTANCE to the library as the prototype; malformed bytes
       * raise InvalidProtocolBufferException.
       */
      public static MessagePacket parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static MessagePacket parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static MessagePacket parseFrom(byte[] data)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      }
      public static MessagePacket parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static MessagePacket parseFrom(java.io.InputStream input)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static MessagePacket parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix then the packet; returns null at end of stream.
       */
      public static MessagePacket parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static MessagePacket parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static MessagePacket parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      }
      public static MessagePacket parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
        // The cast narrows the library's generic builder to this Builder; all fields start at
        // their defaults.
        return (Builder) DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(MessagePacket prototype) {
        // Copies prototype into a fresh builder through the VISIT merge, including its payload
        // entries.
        return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      /**
       * Protobuf type {@code Message.MessagePacket}
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            MessagePacket, Builder> implements
          // @@protoc_insertion_point(builder_implements:Message.MessagePacket)
          MessagePacketOrBuilder {
        // Construct using MessagePacket.newBuilder()
        private Builder() {
          // Starts from the shared defaults; copyOnWrite gives the builder its own instance before
          // the first change.
          super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional string vid = 1;</code>
         */
        public java.lang.String getVid() {
          return instance.getVid();
        }
        /**
         * <code>optional string vid = 1;</code>
         */
        public com.google.protobuf.ByteString
            getVidBytes() {
          return instance.getVidBytes();
        }
        /**
         * <code>optional string vid = 1;</code>
         */
        public Builder setVid(
            java.lang.String value) {
          // copyOnWrite first so a packet already built is not altered.
          copyOnWrite();
          instance.setVid(value);
          return this;
        }
        /**
         * <code>optional string vid = 1;</code>
         */
        public Builder clearVid() {
          copyOnWrite();
          instance.clearVid();
          return this;
        }
        /**
         * <code>optional string vid = 1;</code>
         */
        public Builder setVidBytes(
            com.google.protobuf.ByteString value) {
          copyOnWrite();
          instance.setVidBytes(value);
          return this;
        }

        /**
         * <code>optional int64 ts = 2;</code>
         */
        public long getTs() {
          return instance.getTs();
        }
        /**
         * <code>optional int64 ts = 2;</code>
         */
        public Builder setTs(long value) {
          // Copy first, then store any long; 0 means unset when written.
          copyOnWrite();
          instance.setTs(value);
          return this;
        }
        /**
         * <code>optional int64 ts = 2;</code>
         */
        public Builder clearTs() {
          // Copy first, then set ts back to 0.
          copyOnWrite();
          instance.clearTs();
          return this;
        }

        /**
         * <code>optional int32 status = 3;</code>
         */
        public int getStatus() {
          return instance.getStatus();
        }
        /**
         * <code>optional int32 status = 3;</code>
         */
        public Builder setStatus(int value) {
          // Copy first, then store the status.
          copyOnWrite();
          instance.setStatus(value);
          return this;
        }
        /**
         * <code>optional int32 status = 3;</code>
         */
        public Builder clearStatus() {
          // Copy first, then set status to 0.
          copyOnWrite();
          instance.clearStatus();
          return this;
        }

        /**
         * <code>optional int32 size = 4;</code>
         */
        public int getSize() {
          return instance.getSize();
        }
        /**
         * <code>optional int32 size = 4;</code>
         */
        public Builder setSize(int value) {
          // Copy first, then store size.
          copyOnWrite();
          instance.setSize(value);
          return this;
        }
        /**
         * <code>optional int32 size = 4;</code>
         */
        public Builder clearSize() {
          // Copy first, then set size to 0.
          copyOnWrite();
          instance.clearSize();
          return this;
        }

        /**
         * <code>optional bytes data = 5;</code>
         */
        public com.google.protobuf.ByteString getData() {
          return instance.getData();
        }
        /**
         * <code>optional bytes data = 5;</code>
         */
        public Builder setData(com.google.protobuf.ByteString value) {
          // Copy first; null throws from the instance setter.
          copyOnWrite();
          instance.setData(value);
          return this;
        }
        /**
         * <code>optional bytes data = 5;</code>
         */
        public Builder clearData() {
          // Copy first, then restore ByteString.EMPTY.
          copyOnWrite();
          instance.clearData();
          return this;
        }

        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */
        public int getPayloadCount() {
          // Counts through the instance's read-only view.
          return instance.getPayloadMap().size();
        }
        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */
        public boolean containsPayload(
            java.lang.String key) {
          // Null key refused before the lookup.
          if (key == null) { throw new NullPointerException(); }
          return instance.getPayloadMap().containsKey(key);
        }
        public Builder clearPayload() {
          // The copy and then internalGetMutablePayload both run before clear, so the shared empty
          // map and any built packet's map are left as they were.
          copyOnWrite();
          instance.getMutablePayloadMap().clear();
          return this;
        }
        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */

        public Builder removePayload(
            java.lang.String key) {
          // Removing a key that is absent is a no-op; the null check runs before any copy.
          if (key == null) { throw new NullPointerException(); }
          copyOnWrite();
          instance.getMutablePayloadMap().remove(key);
          return this;
        }
        /**
         * Use {@link #getPayloadMap()} instead.
         */
        @java.lang.Deprecated
        public java.util.Map<java.lang.String, com.google.protobuf.ByteString> getPayload() {
          return getPayloadMap();
        }
        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */
        public java.util.Map<java.lang.String, com.google.protobuf.ByteString> getPayloadMap() {
          // Wrapping the instance's already read-only view again keeps callers from changing the
          // map without going through copyOnWrite.
          return java.util.Collections.unmodifiableMap(
              instance.getPayloadMap());
        }
        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */

        public com.google.protobuf.ByteString getPayloadOrDefault(
            java.lang.String key,
            com.google.protobuf.ByteString defaultValue) {
          if (key == null) { throw new NullPointerException(); }
          java.util.Map<java.lang.String, com.google.protobuf.ByteString> map =
              instance.getPayloadMap();
          // Present keys return their value, missing ones defaultValue.
          return map.containsKey(key) ? map.get(key) : defaultValue;
        }
        /**
         * <code>map&lt;string, bytes&gt; payload = 6;</code>
         */

        public com.google.protobuf.ByteString getPayloadOrThrow(
            java.lang.String key) {
          if (key == null) { throw new NullPointerException(); }
          java.util.Map<java.lang.String, com.google.protobuf.ByteString> map =
              instance.getPayloadMap();
          // A missing key throws IllegalArgumentException.
          if (!map.containsKey(key)) {
            throw new java.lang.IllegalArgumentException();
          }
          return map.get(key);
        }

        public Builder putPayload(
            java.lang.String key,
            com.google.protobuf.ByteString value) {
          // Both null checks come before copyOnWrite, so a rejected call leaves the builder as it
          // was; an existing key has its value replaced.
          if (key == null) { throw new NullPointerException(); }
          if (value == null) { throw new NullPointerException(); }
          copyOnWrite();
          instance.getMutablePayloadMap().put(key, value);
          return this;
        }

        public Builder putAllPayload(
            java.util.Map<java.lang.String, com.google.protobuf.ByteString> values) {
          // Adds every entry of values; keys already present have their values replaced.
          copyOnWrite();
          instance.getMutablePayloadMap().putAll(values);
          return this;
        }

        // @@protoc_insertion_point(builder_scope:Message.MessagePacket)
      }
      /**
       * Same dispatch role as in MessageContext, with extra work for the numeric fields and the
       * map.
       */
      @java.lang.Override
      @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
      protected final java.lang.Object dynamicMethod(
          com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
          java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
          case NEW_MUTABLE_INSTANCE: {
            return new MessagePacket();
          }
          case IS_INITIALIZED: {
            // Returns a non-null value without checks; no required fields are declared.
            return DEFAULT_INSTANCE;
          }
          case MAKE_IMMUTABLE: {
            // Freezes the map so a built packet cannot be changed through it; every other field is
            // already unchangeable.
            payload_.makeImmutable();
            return null;
          }
          case NEW_BUILDER: {
            return new Builder();
          }
          case VISIT: {
            Visitor visitor = (Visitor) arg0;
            MessagePacket other = (MessagePacket) arg1;
            // For each scalar, presence means non-empty or non-zero, so under the merge visitor
            // other's value wins only when set; for example this ts 5 merged with other ts 0 stays
            // 5, and with other ts 7 becomes 7.
            vid_ = visitor.visitString(!vid_.isEmpty(), vid_,
                !other.vid_.isEmpty(), other.vid_);
            ts_ = visitor.visitLong(ts_ != 0L, ts_,
                other.ts_ != 0L, other.ts_);
            status_ = visitor.visitInt(status_ != 0, status_,
                other.status_ != 0, other.status_);
            size_ = visitor.visitInt(size_ != 0, size_,
                other.size_ != 0, other.size_);
            // Presence of data is judged by identity with ByteString.EMPTY, not by length.
            data_ = visitor.visitByteString(data_ != com.google.protobuf.ByteString.EMPTY,
                data_, other.data_ != com.google.protobuf.ByteString.EMPTY, other.data_);
            // Combines this map with other's entries through the visitor and stores the result
            // back in payload_.
            payload_= visitor.visitMap(
                payload_, other.internalGetPayload());
            if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
                .INSTANCE) {
              // Under the merge visitor, other's presence bits are ORed in.
              bitField0_ |= other.bitField0_;
            }
            return this;
          }
          // Reads tags until the end of input or an end-group tag; a scalar field seen twice keeps
          // its last value, and unknown fields are skipped and discarded.
          case MERGE_FROM_STREAM: {
            com.google.protobuf.CodedInputStream input =
                (com.google.protobuf.CodedInputStream) arg0;
            com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                (com.google.protobuf.ExtensionRegistryLite) arg1;
            try {
              boolean done = false;
              while (!done) {
                int tag = input.readTag();
                switch (tag) {
                  case 0:
                    done = true;
                    break;
                  default: {
                    if (!input.skipField(tag)) {
                      done = true;
                    }
                    break;
                  }
                  // Tag 10 is vid, field 1, length-delimited; invalid UTF-8 throws.
                  case 10: {
                    java.lang.String s = input.readStringRequireUtf8();

                    vid_ = s;
                    break;
                  }
                  // Tag 16 is ts, field 2, varint.
                  case 16: {

                    ts_ = input.readInt64();
                    break;
                  }
                  // Tag 24 is status, field 3, varint.
                  case 24: {

                    status_ = input.readInt32();
                    break;
                  }
                  // Tag 32 is size, field 4, varint.
                  case 32: {

                    size_ = input.readInt32();
                    break;
                  }
                  // Tag 42 is data, field 5, length-delimited.
                  case 42: {

                    data_ = input.readBytes();
                    break;
                  }
                  // Tag 50 is one payload entry; the map is first made mutable, and parseInto then
                  // reads key and value and puts them in, so a repeated key keeps the value that
                  // came last.
                  case 50: {
                    if (!payload_.isMutable()) {
                      payload_ = payload_.mutableCopy();
                    }
                    PayloadDefaultEntryHolder.defaultEntry.parseInto(
                        payload_, input, extensionRegistry);
                    break;
                  }
                }
              }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
              // Errors leave as a RuntimeException wrapping an InvalidProtocolBufferException that
              // carries this partly filled packet.
              throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
            } catch (java.io.IOException e) {
              // Other IOExceptions are converted to InvalidProtocolBufferException first.
              throw new java.lang.RuntimeException(
                  new com.google.protobuf.InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
          // Also reached by fall-through when MERGE_FROM_STREAM finishes, which then returns
          // DEFAULT_INSTANCE.
          case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
          case GET_PARSER: {
            // Double-checked locking on the volatile PARSER so it is created once per class.
            if (PARSER == null) {    synchronized (MessagePacket.class) {
                if (PARSER == null) {
                  PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                }
              }
            }
            return PARSER;
          }
        }
        // Unhandled MethodToInvoke values throw.
        throw new UnsupportedOperationException();
      }


      // @@protoc_insertion_point(class_scope:Message.MessagePacket)
      private static final MessagePacket DEFAULT_INSTANCE;
      static {
        // Freezing the default instance also freezes its empty payload map, so the shared default
        // cannot be changed.
        DEFAULT_INSTANCE = new MessagePacket();
        DEFAULT_INSTANCE.makeImmutable();
      }

      public static MessagePacket getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      /**
       * volatile for the double-checked locking in GET_PARSER.
       */
      private static volatile com.google.protobuf.Parser<MessagePacket> PARSER;

      public static com.google.protobuf.Parser<MessagePacket> parser() {
        return DEFAULT_INSTANCE.getParserForType();
      }
    }

    /**
     * Field 1 of Message, parsed under tag 10.
     */
    public static final int CID_FIELD_NUMBER = 1;
    private java.lang.String cid_;
    /**
     * <code>optional string cid = 1;</code>
     */
    public java.lang.String getCid() {
      return cid_;
    }
    /**
     * <code>optional string cid = 1;</code>
     */
    public com.google.protobuf.ByteString
        getCidBytes() {
      // Encodes cid_ afresh on each call.
      return com.google.protobuf.ByteString.copyFromUtf8(cid_);
    }
    /**
     * <code>optional string cid = 1;</code>
     */
    private void setCid(
        java.lang.String value) {
      // Null rejected so cid_ stays usable with isEmpty.
      if (value == null) {
        throw new NullPointerException();
      }

      cid_ = value;
    }
    /**
     * <code>optional string cid = 1;</code>
     */
    private void clearCid() {

      // Resets to "", which writeTo skips.
      cid_ = getDefaultInstance().getCid();
    }
    /**
     * <code>optional string cid = 1;</code>
     */
    private void setCidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 throws before cid_ changes.
      checkByteStringIsUtf8(value);

      cid_ = value.toStringUtf8();
    }

    /**
     * Field 2, parsed under tag 18.
     */
    public static final int UID_FIELD_NUMBER = 2;
    private java.lang.String uid_;
    /**
     * <code>optional string uid = 2;</code>
     */
    public java.lang.String getUid() {
      return uid_;
    }
    /**
     * <code>optional string uid = 2;</code>
     */
    public com.google.protobuf.ByteString
        getUidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(uid_);
    }
    /**
     * <code>optional string uid = 2;</code>
     */
    private void setUid(
        java.lang.String value) {
      // Null rejected; uid_ stays non-null.
      if (value == null) {
        throw new NullPointerException();
      }

      uid_ = value;
    }
    /**
     * <code>optional string uid = 2;</code>
     */
    private void clearUid() {

      // Resets to "", which is not written.
      uid_ = getDefaultInstance().getUid();
    }
    /**
     * <code>optional string uid = 2;</code>
     */
    private void setUidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 throws before uid_ changes.
      checkByteStringIsUtf8(value);

      uid_ = value.toStringUtf8();
    }

    /**
     * Field 3, parsed under tag 26.
     */
    public static final int SID_FIELD_NUMBER = 3;
    private java.lang.String sid_;
    /**
     * <code>optional string sid = 3;</code>
     */
    public java.lang.String getSid() {
      return sid_;
    }
    /**
     * <code>optional string sid = 3;</code>
     */
    public com.google.protobuf.ByteString
        getSidBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(sid_);
    }
    /**
     * <code>optional string sid = 3;</code>
     */
    private void setSid(
        java.lang.String value) {
      // Null rejected; sid_ stays non-null.
      if (value == null) {
        throw new NullPointerException();
      }

      sid_ = value;
    }
    /**
     * <code>optional string sid = 3;</code>
     */
    private void clearSid() {

      sid_ = getDefaultInstance().getSid();
    }
    /**
     * <code>optional string sid = 3;</code>
     */
    private void setSidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 throws before sid_ changes.
      checkByteStringIsUtf8(value);

      sid_ = value.toStringUtf8();
    }

    /**
     * Field 4, parsed under tag 34.
     */
    public static final int DOMAIN_FIELD_NUMBER = 4;
    private java.lang.String domain_;
    /**
     * <code>optional string domain = 4;</code>
     */
    public java.lang.String getDomain() {
      return domain_;
    }
    /**
     * <code>optional string domain = 4;</code>
     */
    public com.google.protobuf.ByteString
        getDomainBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(domain_);
    }
    /**
     * <code>optional string domain = 4;</code>
     */
    private void setDomain(
        java.lang.String value) {
      // Null rejected; domain_ stays non-null.
      if (value == null) {
        throw new NullPointerException();
      }

      domain_ = value;
    }
    /**
     * <code>optional string domain = 4;</code>
     */
    private void clearDomain() {

      domain_ = getDefaultInstance().getDomain();
    }
    /**
     * <code>optional string domain = 4;</code>
     */
    private void setDomainBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 throws before domain_ changes.
      checkByteStringIsUtf8(value);

      domain_ = value.toStringUtf8();
    }

    /**
     * Field 5 holds a nested message, parsed under tag 42.
     */
    public static final int CONTEXT_FIELD_NUMBER = 5;
    /**
     * null means no context; unlike the string fields, presence here is tracked by the reference
     * and not by the contents.
     */
    private MessageContext context_;
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    @java.lang.Override
    public boolean hasContext() {
      // True whenever a context was set or parsed, even one whose strings are all empty.
      return context_ != null;
    }
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    @java.lang.Override
    public MessageContext getContext() {
      // Never returns null: when no context is set it returns the shared default, so callers can
      // read its strings without a null check while hasContext still reports false.
      return context_ == null ? MessageContext.getDefaultInstance() : context_;
    }
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    private void setContext(MessageContext value) {
      // Null is refused here; clearContext is how the context is removed.
      if (value == null) {
        throw new NullPointerException();
      }
      context_ = value;

    }
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    private void setContext(
        MessageContext.Builder builderForValue) {
      // The builder is built at once, so later changes to that builder do not reach this message.
      context_ = builderForValue.build();

    }
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    private void mergeContext(MessageContext value) {
      // With an existing non-default context the two are merged field by field, a non-empty string
      // in value winning; for example existing ln "a", ip "x" merged with ln "b", ip "" gives ln
      // "b", ip "x". Otherwise value is stored as is.
      if (context_ != null &&
          context_ != MessageContext.getDefaultInstance()) {
        context_ =
          MessageContext.newBuilder(context_).mergeFrom(value).buildPartial();
      } else {
        context_ = value;
      }

    }
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    private void clearContext() {  context_ = null;

    }

    /**
     * Field 6 is repeated; each element is written as its own occurrence of tag 50.
     */
    public static final int PACKET_FIELD_NUMBER = 6;
    /**
     * Starts as the shared empty list and is swapped for a modifiable copy by
     * ensurePacketIsMutable before any change.
     */
    private com.google.protobuf.Internal.ProtobufList<MessagePacket> packet_;
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    @java.lang.Override
    public java.util.List<MessagePacket> getPacketList() {
      // Returns the backing list itself; once frozen by MAKE_IMMUTABLE it rejects changes.
      return packet_;
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    public java.util.List<? extends MessagePacketOrBuilder>
        getPacketOrBuilderList() {
      return packet_;
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    @java.lang.Override
    public int getPacketCount() {
      return packet_.size();
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    @java.lang.Override
    public MessagePacket getPacket(int index) {
      // Index must be in 0 to size - 1; otherwise the list throws IndexOutOfBoundsException.
      return packet_.get(index);
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    public MessagePacketOrBuilder getPacketOrBuilder(
        int index) {
      return packet_.get(index);
    }
    /**
     * Called first by every list mutator, so the shared empty list or a frozen list is replaced by
     * a private copy rather than modified.
     */
    private void ensurePacketIsMutable() {
      if (!packet_.isModifiable()) {
        packet_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(packet_);
       }
    }

    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void setPacket(
        int index, MessagePacket value) {
      // Null is refused before the list is copied, so a rejected call leaves packet_ alone.
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePacketIsMutable();
      // Replaces the element at index, which must already exist.
      packet_.set(index, value);
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void setPacket(
        int index, MessagePacket.Builder builderForValue) {
      ensurePacketIsMutable();
      // The builder is built at this point, so later changes to it do not affect the stored
      // packet.
      packet_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void addPacket(MessagePacket value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePacketIsMutable();
      // Appends, so packets keep the order they were added in, which is also their order on the
      // wire.
      packet_.add(value);
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void addPacket(
        int index, MessagePacket value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensurePacketIsMutable();
      // Index may range from 0 to size; elements at and after it shift one place right.
      packet_.add(index, value);
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void addPacket(
        MessagePacket.Builder builderForValue) {
      ensurePacketIsMutable();
      packet_.add(builderForValue.build());
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void addPacket(
        int index, MessagePacket.Builder builderForValue) {
      ensurePacketIsMutable();
      packet_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void addAllPacket(
        java.lang.Iterable<? extends MessagePacket> values) {
      ensurePacketIsMutable();
      // Appends each element of values in iteration order after the list has been made modifiable.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, packet_);
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void clearPacket() {
      // Installs a fresh empty list instead of clearing the current one, so a frozen or shared
      // list is never touched.
      packet_ = emptyProtobufList();
    }
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    private void removePacket(int index) {
      ensurePacketIsMutable();
      // Later elements shift one place left; index must be in range.
      packet_.remove(index);
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields go out in number order; strings only when non-empty.
      if (!cid_.isEmpty()) {
        output.writeString(1, getCid());
      }
      if (!uid_.isEmpty()) {
        output.writeString(2, getUid());
      }
      if (!sid_.isEmpty()) {
        output.writeString(3, getSid());
      }
      if (!domain_.isEmpty()) {
        output.writeString(4, getDomain());
      }
      // The context is written whenever the reference is set, even if all its strings are empty;
      // such a context still costs 2 bytes, tag 42 and a zero length.
      if (context_ != null) {
        output.writeMessage(5, getContext());
      }
      // Every packet is written as a separate field 6 message, in list order.
      for (int i = 0; i < packet_.size(); i++) {
        output.writeMessage(6, packet_.get(i));
      }
    }

    public int getSerializedSize() {
      // -1 means not yet computed; other values are the cached total.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!cid_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getCid());
      }
      if (!uid_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getUid());
      }
      if (!sid_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getSid());
      }
      if (!domain_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getDomain());
      }
      // computeMessageSize counts tag, length prefix and the nested size, which the nested
      // getSerializedSize works out and caches on the context itself.
      if (context_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getContext());
      }
      // Adds each packet's tag, length prefix and encoded size in turn.
      for (int i = 0; i < packet_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, packet_.get(i));
      }
      // Cached so later calls skip the walk over every packet.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each overload passes DEFAULT_INSTANCE to the library as the prototype; bad input raises
     * InvalidProtocolBufferException.
     */
    public static Message parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Message parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Message parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Message parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Message parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Message parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then the message; returns null at end of stream.
     */
    public static Message parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Message parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Message parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Message parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Fresh builder with all fields at their defaults, including no context and no packets.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Message prototype) {
      // Copies prototype through the VISIT merge, so its packets are appended and its context
      // merged into an empty builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Message}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Message, Builder> implements
        // @@protoc_insertion_point(builder_implements:Message)
        MessageOrBuilder {
      // Construct using Message.newBuilder()
      private Builder() {
        // Starts from the shared defaults; copyOnWrite gives the builder its own instance before
        // the first change.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional string cid = 1;</code>
       */
      public java.lang.String getCid() {
        return instance.getCid();
      }
      /**
       * <code>optional string cid = 1;</code>
       */
      public com.google.protobuf.ByteString
          getCidBytes() {
        return instance.getCidBytes();
      }
      /**
       * <code>optional string cid = 1;</code>
       */
      public Builder setCid(
          java.lang.String value) {
        // copyOnWrite first so a message already built is not changed.
        copyOnWrite();
        instance.setCid(value);
        return this;
      }
      /**
       * <code>optional string cid = 1;</code>
       */
      public Builder clearCid() {
        // Copy first, then set cid back to "".
        copyOnWrite();
        instance.clearCid();
        return this;
      }
      /**
       * <code>optional string cid = 1;</code>
       */
      public Builder setCidBytes(
          com.google.protobuf.ByteString value) {
        // Copy first; null or invalid UTF-8 then throws from the instance setter.
        copyOnWrite();
        instance.setCidBytes(value);
        return this;
      }

      /**
       * <code>optional string uid = 2;</code>
       */
      public java.lang.String getUid() {
        return instance.getUid();
      }
      /**
       * <code>optional string uid = 2;</code>
       */
      public com.google.protobuf.ByteString
          getUidBytes() {
        return instance.getUidBytes();
      }
      /**
       * <code>optional string uid = 2;</code>
       */
      public Builder setUid(
          java.lang.String value) {
        // Copy first, then delegate.
        copyOnWrite();
        instance.setUid(value);
        return this;
      }
      /**
       * <code>optional string uid = 2;</code>
       */
      public Builder clearUid() {
        copyOnWrite();
        instance.clearUid();
        return this;
      }
      /**
       * <code>optional string uid = 2;</code>
       */
      public Builder setUidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUidBytes(value);
        return this;
      }

      /**
       * <code>optional string sid = 3;</code>
       */
      public java.lang.String getSid() {
        return instance.getSid();
      }
      /**
       * <code>optional string sid = 3;</code>
       */
      public com.google.protobuf.ByteString
          getSidBytes() {
        return instance.getSidBytes();
      }
      /**
       * <code>optional string sid = 3;</code>
       */
      public Builder setSid(
          java.lang.String value) {
        // Copy first, then delegate.
        copyOnWrite();
        instance.setSid(value);
        return this;
      }
      /**
       * <code>optional string sid = 3;</code>
       */
      public Builder clearSid() {
        copyOnWrite();
        instance.clearSid();
        return this;
      }
      /**
       * <code>optional string sid = 3;</code>
       */
      public Builder setSidBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSidBytes(value);
        return this;
      }

      /**
       * <code>optional string domain = 4;</code>
       */
      public java.lang.String getDomain() {
        return instance.getDomain();
      }
      /**
       * <code>optional string domain = 4;</code>
       */
      public com.google.protobuf.ByteString
          getDomainBytes() {
        return instance.getDomainBytes();
      }
      /**
       * <code>optional string domain = 4;</code>
       */
      public Builder setDomain(
          java.lang.String value) {
        // Copy first, then delegate.
        copyOnWrite();
        instance.setDomain(value);
        return this;
      }
      /**
       * <code>optional string domain = 4;</code>
       */
      public Builder clearDomain() {
        copyOnWrite();
        instance.clearDomain();
        return this;
      }
      /**
       * <code>optional string domain = 4;</code>
       */
      public Builder setDomainBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setDomainBytes(value);
        return this;
      }

      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public boolean hasContext() {
        // Reports the held instance's reference check, not whether the context holds any data.
        return instance.hasContext();
      }
      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public MessageContext getContext() {
        // Returns the default context when none is set, never null.
        return instance.getContext();
      }
      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public Builder setContext(MessageContext value) {
        copyOnWrite();
        // Copy first; the instance setter throws on null.
        instance.setContext(value);
        return this;
        }
      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public Builder setContext(
          MessageContext.Builder builderForValue) {
        copyOnWrite();
        // Copy first, then store the built value of the given builder.
        instance.setContext(builderForValue);
        return this;
      }
      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public Builder mergeContext(MessageContext value) {
        copyOnWrite();
        // Copy first; the instance method merges into an existing non-default context or stores
        // value directly.
        instance.mergeContext(value);
        return this;
      }
      /**
       * <code>optional .Message.MessageContext context = 5;</code>
       */
      public Builder clearContext() {  copyOnWrite();
        // Runs after copyOnWrite on the line above, so only this builder's instance loses its
        // context.
        instance.clearContext();
        return this;
      }

      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public java.util.List<MessagePacket> getPacketList() {
        // Wrapped as unmodifiable so the list cannot be changed without going through copyOnWrite.
        return java.util.Collections.unmodifiableList(
            instance.getPacketList());
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public int getPacketCount() {
        return instance.getPacketCount();
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public MessagePacket getPacket(int index) {
        // Out-of-range index throws from the list.
        return instance.getPacket(index);
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder setPacket(
          int index, MessagePacket value) {
        // Copy first; null values and out-of-range indexes throw from the instance.
        copyOnWrite();
        instance.setPacket(index, value);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder setPacket(
          int index, MessagePacket.Builder builderForValue) {
        copyOnWrite();
        instance.setPacket(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder addPacket(MessagePacket value) {
        // Copy first, then append; null throws from the instance.
        copyOnWrite();
        instance.addPacket(value);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder addPacket(
          int index, MessagePacket value) {
        // Copy first, then insert at index, shifting later packets.
        copyOnWrite();
        instance.addPacket(index, value);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder addPacket(
          MessagePacket.Builder builderForValue) {
        copyOnWrite();
        // Copy first, then append the builder's built packet.
        instance.addPacket(builderForValue);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder addPacket(
          int index, MessagePacket.Builder builderForValue) {
        copyOnWrite();
        instance.addPacket(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder addAllPacket(
          java.lang.Iterable<? extends MessagePacket> values) {
        copyOnWrite();
        // Copy first, then append every element.
        instance.addAllPacket(values);
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder clearPacket() {
        copyOnWrite();
        // Copy first, then install a new empty list.
        instance.clearPacket();
        return this;
      }
      /**
       * <code>repeated .Message.MessagePacket packet = 6;</code>
       */
      public Builder removePacket(int index) {
        copyOnWrite();
        // Copy first, then remove the element at index.
        instance.removePacket(index);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Message)
    }
    /**
     * Same dispatch role as in the nested types, covering the context and packet list as well.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Message();
        }
        case IS_INITIALIZED: {
          // Returns a non-null value without checks; no required fields are declared.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the packet list so a built message cannot be changed through getPacketList;
          // the context and each packet are messages of their own.
          packet_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Strings use non-empty presence as in the nested types; the context is combined through
        // visitMessage and the lists through visitList, which under merge places other's packets
        // after this one's.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Message other = (Message) arg1;
          cid_ = visitor.visitString(!cid_.isEmpty(), cid_,
              !other.cid_.isEmpty(), other.cid_);
          uid_ = visitor.visitString(!uid_.isEmpty(), uid_,
              !other.uid_.isEmpty(), other.uid_);
          sid_ = visitor.visitString(!sid_.isEmpty(), sid_,
              !other.sid_.isEmpty(), other.sid_);
          domain_ = visitor.visitString(!domain_.isEmpty(), domain_,
              !other.domain_.isEmpty(), other.domain_);
          context_ = visitor.visitMessage(context_, other.context_);
          packet_= visitor.visitList(packet_, other.packet_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            // Under the merge visitor, other's presence bits are ORed in.
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tags until the end of input or an end-group tag; unknown fields are skipped and
        // discarded, and a string field seen twice keeps its last value.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tags 10, 18, 26 and 34 are the four string fields 1 to 4, each length-delimited;
                // invalid UTF-8 throws.
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();

                  cid_ = s;
                  break;
                }
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  uid_ = s;
                  break;
                }
                case 26: {
                  java.lang.String s = input.readStringRequireUtf8();

                  sid_ = s;
                  break;
                }
                case 34: {
                  java.lang.String s = input.readStringRequireUtf8();

                  domain_ = s;
                  break;
                }
                // Tag 42 is the context; when one was already read, the new one is merged into it
                // field by field, so two occurrences combine as mergeContext does instead of the
                // later one replacing the earlier.
                case 42: {
                  MessageContext.Builder subBuilder = null;
                  if (context_ != null) {
                    subBuilder = context_.toBuilder();
                  }
                  context_ = input.readMessage(MessageContext.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(context_);
                    context_ = subBuilder.buildPartial();
                  }

                  break;
                }
                // Tag 50 is one packet; each occurrence is parsed with the packet parser and
                // appended, after first swapping a shared or frozen list for a modifiable copy.
                case 50: {
                  if (!packet_.isModifiable()) {
                    packet_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(packet_);
                  }
                  packet_.add(
                      input.readMessage(MessagePacket.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Errors leave as a RuntimeException wrapping an InvalidProtocolBufferException that
            // carries this partly filled message.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other IOExceptions are converted to InvalidProtocolBufferException first.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // Also reached by fall-through when MERGE_FROM_STREAM ends, returning DEFAULT_INSTANCE.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the volatile PARSER so one parser is created per class.
          if (PARSER == null) {    synchronized (Message.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Unhandled MethodToInvoke values throw.
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Message)
    private static final Message DEFAULT_INSTANCE;
    static {
      // Freezing the default instance also freezes its empty packet list, so the shared default
      // cannot be changed.
      DEFAULT_INSTANCE = new Message();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Message getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile for the double-checked locking in GET_PARSER.
     */
    private static volatile com.google.protobuf.Parser<Message> PARSER;

    public static com.google.protobuf.Parser<Message> parser() {
      // Goes through getParserForType, so the parser is created on first use.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by Message and its Builder; getContext here never yields null, so
   * hasContext is the way to tell whether a context was set.
   */
  public interface MessageOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Message)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional string cid = 1;</code>
     */
    java.lang.String getCid();
    /**
     * <code>optional string cid = 1;</code>
     */
    com.google.protobuf.ByteString
        getCidBytes();

    /**
     * <code>optional string uid = 2;</code>
     */
    java.lang.String getUid();
    /**
     * <code>optional string uid = 2;</code>
     */
    com.google.protobuf.ByteString
        getUidBytes();

    /**
     * <code>optional string sid = 3;</code>
     */
    java.lang.String getSid();
    /**
     * <code>optional string sid = 3;</code>
     */
    com.google.protobuf.ByteString
        getSidBytes();

    /**
     * <code>optional string domain = 4;</code>
     */
    java.lang.String getDomain();
    /**
     * <code>optional string domain = 4;</code>
     */
    com.google.protobuf.ByteString
        getDomainBytes();

    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    boolean hasContext();
    /**
     * <code>optional .Message.MessageContext context = 5;</code>
     */
    Message.MessageContext getContext();

    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    java.util.List<Message.MessagePacket>
        getPacketList();
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    Message.MessagePacket getPacket(int index);
    /**
     * <code>repeated .Message.MessagePacket packet = 6;</code>
     */
    int getPacketCount();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
