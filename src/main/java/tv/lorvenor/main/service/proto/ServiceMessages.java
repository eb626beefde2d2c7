/*
 * Defines a protobuf-nano message, TextMessage, with one string field numbered 1. clear sets text
 * to the empty default and marks the cached size as unknown. writeTo and computeSerializedSize
 * both skip the field while it is empty. mergeFields reads tags until the input ends or an
 * end-group tag appears.
 */
package tv.lorvenor.main.service.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ServiceMessages  {

  public static final class TextMessage extends MessageNano {

    // string field number 1
    public String text;

    public TextMessage() {
      clear();
    }

    public TextMessage clear() {
      text = "";
      // -1 means the size is not computed yet, so the next size request recomputes it.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // An empty string is the default and is not written. computeSerializedSize() must use the same test so the
      // computed size matches the bytes written.
      if (!this.text.equals("")) {
        output.writeString(1, this.text);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.text.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.text);
      }
      return size;
    }

    public TextMessage mergeFields(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input.
          case 0:
            return this;
          default: {
            // Skips fields it does not recognise; it returns false on an end-group tag, which ends
            // the merge.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 10 = (1 << 3) | 2, that is field 1 with the length-delimited wire type.
          case 10: {
            this.text = input.readString();
            break;
          }
        }
      }
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return mergeFields(input);
    }

  }

}
