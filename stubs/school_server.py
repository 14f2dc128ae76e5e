#!/usr/bin/env python3
"""Stand-in for the school's server, which can't be had here.

Serves every endpoint of the app's ApiSet on http://localhost:8080/ (Constants.schoolUrl's
default) from school_data.json beside this file, kept in memory while it runs. sendFees records
the payment in that fee's amount detail, creating its deposit when the deposit id is 0, and gives
the deposit a new receipt number, which getReceiptNo then returns.
Run: python3 stubs/school_server.py
"""
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

API = '/api/app_api/'
FEE_LISTS = ('studentFees', 'studentFeesBalance', 'routeFees', 'hostelFees', 'miscellaneousFees')
LISTS = {'getHomework': 'homework', 'getLessons': 'lessons', 'getTimetable': 'timetable',
         'getSchoolContent': 'schoolContent'}

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'school_data.json')) as f:
    data = json.load(f)


def all_fees():
    """Every fee row of every student: the session's fees and those behind each balance."""
    for student in data['students'].values():
        yield from student['studentFees']
        for balance in student['studentFeesBalance']:
            yield from balance['studentFeesBalanceMaster']


def send_fees(form):
    deposit_id = int(form['student_fees_deposite_id'])
    if deposit_id:
        fees = [fee for fee in all_fees() if fee['studentFeesDepositId'] == deposit_id]
    else:
        fees = [fee for fee in all_fees() if fee['master_Id'] == int(form['student_fees_master_id'])
                and fee['feeGroupsFeeTypeId'] == int(form['fee_groups_feetype_id'])]
    if not fees:
        return 404, {'status': 'fail', 'message': 'No such fee'}
    fee = fees[0]
    payment = json.loads(form['amount_detail'])
    # A first payment comes wrapped under key "1"; a later one is a single entry with its inv_no.
    entries = payment if isinstance(payment.get('1'), dict) else {str(payment['inv_no']): payment}
    detail = json.loads(fee['amountDetail']) if fee['amountDetail'] not in ('', '0') else {}
    detail.update(entries)
    fee['amountDetail'] = json.dumps(detail)
    receipts = data['receipts']
    if not fee['studentFeesDepositId']:
        fee['studentFeesDepositId'] = max([int(d) for d in receipts] + [other['studentFeesDepositId'] for other in all_fees()]) + 1
    receipts[str(fee['studentFeesDepositId'])] = max(receipts.values(), default=0) + 1
    return 200, {'status': 'success', 'message': 'Fees deposited'}


def answer(method, name, query, form):
    student = data['students'].get(query.get('student_session_id', ''), {})
    if method == 'POST' and name == 'sendFees':
        return send_fees(form)
    if method != 'GET':
        return 404, {'message': 'Not found'}
    if name == 'getUtils':
        return 200, {'utils': data['utils']}
    if name == 'getSchoolInfo':
        return 200, {'schoolInfo': data['schoolInfo']}
    if name == 'getStudentFee':
        if student.get('sessionId') != query.get('session_id'):
            return 200, {}
        return 200, {key: student[key] for key in FEE_LISTS}
    if name == 'getReceiptNo':
        return 200, {'receiptId': data['receipts'].get(query.get('student_fees_deposite_id'), 0)}
    if name in LISTS:
        return 200, student.get(LISTS[name], [])
    return 404, {'message': 'Not found'}


class Handler(BaseHTTPRequestHandler):
    def handle_method(self, method):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        length = int(self.headers.get('Content-Length') or 0)
        form = {key: values[0] for key, values in parse_qs(self.rfile.read(length).decode()).items()}
        name = url.path[len(API):] if url.path.startswith(API) else ''
        status, body = answer(method, name, query, form)
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        self.handle_method('GET')

    def do_POST(self):
        self.handle_method('POST')


if __name__ == '__main__':
    print('School server stand-in on http://localhost:8080/', flush=True)
    HTTPServer(('localhost', 8080), Handler).serve_forever()
